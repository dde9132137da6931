package com.example.movievault.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposal result for the playback observer effect when no observer was installed (no WebView or
 * no source yet): nothing to remove.
 */
internal class NoObserverDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
