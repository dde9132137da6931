package com.example.movievault.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Another disposal result whose dispose does nothing at all.
 */
internal class NoOpDisposableB : DisposableEffectResult {
    override fun dispose() = Unit
}
