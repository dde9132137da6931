// A stand-in for the WebView engine (a renderer, not rebuilt), used by the start and the player's
// tests: a Robolectric shadow of WebView that keeps what ShadowWebView records and, on each loadUrl,
// fetches the page from its address off the main thread, then on the main thread calls the
// WebViewClient's onPageFinished and the WebChromeClient's onReceivedTitle with the page's <title>,
// as an engine does. It runs no script and loads no sub-resource. Register it with
// @Config(shadows = [ShadowWebViewEngine::class]).
package stubs.webview

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import java.net.URL
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowWebViewEngine : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        val main = Handler(Looper.getMainLooper())
        thread(isDaemon = true) {
            val html = runCatching { URL(url).readText() }.getOrDefault("")
            // A page without a title is titled by its address.
            val title = titleTag.find(html)?.groupValues?.get(1)?.trim() ?: url
            main.post {
                webViewClient?.onPageFinished(view, url)
                webChromeClient?.onReceivedTitle(view, title)
            }
        }
    }

    private companion object {
        val titleTag = Regex("""<title>([^<]*)</title>""", RegexOption.IGNORE_CASE)
    }
}
