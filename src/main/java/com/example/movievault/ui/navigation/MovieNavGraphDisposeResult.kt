package com.example.movievault.ui.navigation

import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffect result with nothing to clean up. */
class MovieNavGraphDisposeResult : DisposableEffectResult {
    /**
     * Used where an effect must return a result but registers nothing.
     */
    override fun dispose() = Unit
}
