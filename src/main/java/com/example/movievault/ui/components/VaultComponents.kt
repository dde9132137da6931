package com.example.movievault.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.example.movievault.ui.theme.VaultOnSurfaceMuted
import com.example.movievault.ui.theme.VaultPrimary
import com.example.movievault.ui.theme.VaultSurfaceVariant

// Shown by SubcomposeAsyncImage while a poster is loading.
internal val PosterLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(VaultSurfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // The Box fills the poster slot with the surface colour while the spinner stays at a fixed
        // 24dp, so the placeholder keeps the poster's size however large the slot is.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = VaultPrimary,
            strokeWidth = 2.dp,
        )
    }
}

/**
 * A null contentDescription makes accessibility services skip this icon, so the search field it
 * sits in has to carry the meaning.
 */
internal val SearchLeadingIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        tint = VaultOnSurfaceMuted,
    )
}
