package com.example.movievault.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Lambda memoizada con el icono de volver de [WhatsNewScreen]. */
object `ComposableSingletons$WhatsNewScreenKt` {
    /**
     * Held once in this object and reused; "Back" is the text screen readers announce for the
     * icon.
     */
    internal val `lambda$_1141884945`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
