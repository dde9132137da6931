package com.example.movievault.ui.player

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

internal class WebViewDisposable(
    private val webView: WebView,
) : DisposableEffectResult {
    override fun dispose() {
        // Each teardown step is isolated so one failure does not skip the rest.
        runCatching { (webView.parent as? ViewGroup)?.removeView(webView) }
        // Clearing the chrome client stops further chrome callbacks during teardown.
        runCatching { webView.webChromeClient = null }
        runCatching {
            webView.stopLoading()
            webView.onPause()
        }
        runCatching {
            webView.removeAllViews()
            // destroy() runs last, after detaching and stopping; the WebView must not be used
            // afterwards.
            webView.destroy()
        }
    }
}
