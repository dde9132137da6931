package com.example.movievault.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposal result for a WebView effect run before the WebView exists: nothing to release.
 */
internal class NoWebViewDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
