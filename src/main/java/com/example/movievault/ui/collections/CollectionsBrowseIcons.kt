/*
 * Holds one composable lambda that draws a refresh icon labelled "Retry" for accessibility, for
 * passing into icon slots.
 */
package com.example.movievault.ui.collections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object CollectionsBrowseIcons {
  internal val retryIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Retry")
  }
}
