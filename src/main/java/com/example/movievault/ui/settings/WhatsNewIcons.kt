package com.example.movievault.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** The back icon of [WhatsNewScreen], held as one lambda. */
object WhatsNewIcons {
    /**
     * Held once in this object and reused; "Back" is the text screen readers announce for the
     * icon.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
