/*
 * On disposal, detaches the lifecycle observer from its owner and pauses the WebView, swallowing
 * any failure from the pause.
 */
package com.example.movievault.ui.player

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class WebViewLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val webView: WebView,
) : DisposableEffectResult {
    override fun dispose() {
        // Removal runs first and outside runCatching, so a failing pause cannot leave the observer
        // attached.
        lifecycleOwner.lifecycle.removeObserver(observer)
        runCatching { webView.onPause() }
    }
}
