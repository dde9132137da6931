package com.example.movievault.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposal result for an effect with nothing to release.
 */
internal class NoOpDisposableA : DisposableEffectResult {
    override fun dispose() = Unit
}
