/*
 * Holds ready-made composable lambdas that draw a back arrow and a refresh icon, each with a fixed
 * content description.
 */
package com.example.movievault.ui.collections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object CollectionDetailIcons {
  /**
   * The auto-mirrored arrow flips direction in right-to-left layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
  }

  internal val retryIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Retry")
  }
}
