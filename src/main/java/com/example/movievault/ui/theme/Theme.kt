/*
 * Defines the app's palette as top-level colours, plus MovieVaultTheme, which wraps content in a
 * dark Material 3 scheme built from them; screens read these colours both directly and through
 * MaterialTheme.colorScheme.
 */
package com.example.movievault.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Dark cinematic palette: a near-black backdrop with a warm amber accent.
val vaultBackground = Color(0xFF0B0B10)
val vaultSurface = Color(0xFF17171F)
val vaultSurfaceVariant = Color(0xFF272732)
val vaultPrimary = Color(0xFFF2A93B)
val vaultOnSurfaceMuted = Color(0xFFA9A9B6)

@Composable
fun MovieVaultTheme(content: @Composable () -> Unit) {
    // onPrimary is vaultBackground, so labels on amber chips and buttons take the backdrop colour.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = vaultPrimary,
            onPrimary = vaultBackground,
            background = vaultBackground,
            onBackground = Color.White,
            surface = vaultSurface,
            onSurface = Color.White,
            surfaceVariant = vaultSurfaceVariant,
            onSurfaceVariant = vaultOnSurfaceMuted,
            surfaceContainer = vaultSurface,
        ),
        content = content,
    )
}
