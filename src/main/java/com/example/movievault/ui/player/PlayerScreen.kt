/*
 * Plays a resolved streaming source in a full-screen WebView, with a transition cover or a failure
 * panel, a back button and an optional next-episode button on top. A LaunchedEffect keyed on the
 * media and a retry counter resolves the target, saves a history marker once and publishes the
 * target. DisposableEffects then install the playback observer and load the URL, forward lifecycle
 * events to the WebView, keep the screen on with the system bars hidden, and save the last
 * position when the screen leaves. Samples, start requests and failures from the page update the
 * transition state and onPlaybackProgress. Failures pass through fail, which either retries by
 * bumping the counter or shows the panel.
 */
package com.example.movievault.ui.player

import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.movievault.data.model.StreamMedia
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.util.findActivity
import java.io.ByteArrayInputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Resolves a source for the media, loads it into a WebView behind the transition cover and reports
 * playback progress; failures are retried by shouldRetryPlayback, then shown with Retry and Back.
 */
@Composable
fun PlayerScreen(
    media: StreamMedia,
    onBack: () -> Unit,
    mediaTitle: String,
    mediaPosterPath: String?,
    initialPositionSeconds: Double,
    initialDurationSeconds: Double,
    onPlaybackProgress: (Double, Double, Boolean) -> Unit,
    nextEpisodeLabel: String?,
    onPlayNextEpisode: (() -> Unit)?,
    onSavePlaybackMarker: suspend () -> Unit,
    onForgetPlayback: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The state holder itself, not its value, is passed to resolveStreamTarget along with
    // attemptState; it starts at DIRECT.
    val strategyState = remember { mutableStateOf(PlayerLoadStrategy.DIRECT) }
    // Counts retries; a nonzero count asks the resolver for a new embed.
    val attemptState = remember { mutableIntStateOf(0) }
    // The resolved target; it is null until resolution finishes and again after each retry, and it
    // keys the observer effect.
    var playback by remember { mutableStateOf<StreamPlayback?>(null) }
    // Replaced through sourceReady, pageLoaded, playing and allowInteraction as loading moves on,
    // and reset to a fresh value on retry.
    var transition by remember { mutableStateOf(PlaybackTransition()) }
    var failure by remember { mutableStateOf<PlaybackFailure?>(null) }
    var slow by remember { mutableStateOf(false) }
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Last accepted position and duration, kept only for the save when the screen leaves.
    var lastSample by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // Whether this playback has recorded its history entry; a forgotten entry is recorded again.
    var marked by remember { mutableStateOf(false) }

    // Clearing playback disposes the observer effect, and bumping the counter restarts the
    // LaunchedEffect, which resolves a new target.
    fun retry() {
        failure = null
        playback = null
        slow = false
        transition = PlaybackTransition()
        attemptState.intValue++
    }

    // Shows the failure; an unavailable source also forgets the history entry of this playback.
    fun showFailure(reason: PlaybackFailure) {
        failure = reason
        if (reason == PlaybackFailure.UNAVAILABLE) {
            marked = false
            onForgetPlayback()
        }
    }

    fun fail(reason: PlaybackFailure) {
        // shouldRetryPlayback decides from the reason and the number of retries so far; when it
        // declines, the failure panel is shown.
        if (shouldRetryPlayback(reason, attemptState.intValue)) return retry()
        showFailure(reason)
    }

    // Keyed on the retry counter, so each retry cancels the running resolution and its 15 s timer
    // and starts both again.
    LaunchedEffect(media, attemptState.intValue) {
        // After 15 s a loaded page is handed to the user, else the cover offers Retry.
        launch {
            delay(15_000)
            slow = true
            transition = transition.allowInteraction()
        }
        val target = resolveStreamTarget(media, strategyState, attemptState)
        // A null target goes to showFailure directly, not through fail, so it never triggers an
        // automatic retry.
        if (target == null) return@LaunchedEffect showFailure(PlaybackFailure.UNAVAILABLE)
        transition = transition.sourceReady()
        // Once per playback: a call on retry would clear the key forgetRecentPlayback needs. Saved
        // before the page loads, so an unavailable page finds the entry to forget.
        if (!marked) {
            marked = true
            onSavePlaybackMarker()
        }
        // The target is published last; it keys the observer effect, which installs the observer
        // and then loads the URL.
        playback = target
    }

    // Keeps the screen on and hides the system bars while the player is shown.
    DisposableEffect(Unit) {
        // When findActivity returns null, no flags or insets change, and the disposable receives
        // null.
        val window = context.findActivity()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window?.let { w ->
            WindowCompat.getInsetsController(w, w.decorView).apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        WindowFlagsDisposable(window)
    }
    // Saves the last sampled position with force when the player leaves.
    val saveOnLeave = rememberUpdatedState<() -> Unit> {
        // Nothing is saved when no sample has arrived yet.
        lastSample?.let { (position, duration) -> onPlaybackProgress(position, duration, true) }
    }
    // The effect is keyed on Unit, but rememberUpdatedState lets disposal call the newest lambda,
    // which reads the newest lastSample.
    DisposableEffect(Unit) { EndCallbackDisposable(saveOnLeave) }
    // Read here, so each effect below works on the values it is keyed on.
    val view = webView
    val target = playback
    // Declared before the effects below so it is disposed after them.
    DisposableEffect(view) { if (view == null) NoWebViewDisposable() else WebViewDisposable(view) }
    // Re-registered whenever the view or the lifecycle owner changes, so pause and resume always
    // reach the current WebView.
    DisposableEffect(view, lifecycleOwner) {
        if (view == null) return@DisposableEffect NoWebViewDisposable()
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) view.onPause()
            if (event == Lifecycle.Event.ON_RESUME) view.onResume()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        WebViewLifecycleDisposable(lifecycleOwner, observer, view)
    }
    // The observer goes in before the page loads, so its document-start script runs in it.
    DisposableEffect(view, target) {
        if (view == null || target == null) return@DisposableEffect NoObserverDisposable()
        // The resume values are the ones this screen was given, not the last sample; page failures
        // pass through fail and may retry.
        val remove = installPlaybackObserver(
            view,
            target.allowedOrigins,
            initialPositionSeconds,
            initialDurationSeconds,
            onStartRequested = { transition = transition.allowInteraction() },
            onFailure = ::fail,
            onSample = { position, duration, _ ->
                transition = transition.playing()
                lastSample = position to duration
                onPlaybackProgress(position, duration, false)
            },
        )
        // Loading only after installation lets the document-start script apply to this page.
        view.loadUrl(target.url)
        // Disposal runs the remover that installPlaybackObserver returned.
        RemoveOnDispose(remove)
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { viewContext ->
                WebView(viewContext).apply {
                    // JavaScript and DOM storage are enabled for the embedded page, and no user
                    // gesture is required, so media can start without a tap.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    webViewClient = object : WebViewClient() {
                        // Ad and tracker requests get an empty response.
                        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                            if (EmbedRequestFilter.isBlocked(request.url.toString())) {
                                // An empty body answers the blocked request without loading its
                                // content.
                                WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
                            } else null

                        override fun onPageFinished(view: WebView, url: String?) {
                            // Runs for each page that finishes, not only the first one.
                            transition = transition.pageLoaded()
                        }
                    }
                    webChromeClient = object : WebChromeClient() {
                        override fun onReceivedTitle(view: WebView, title: String?) {
                            // A title that playbackFailureFromTitle maps to a failure goes through
                            // fail, so it can trigger an automatic retry.
                            playbackFailureFromTitle(title)?.let(::fail)
                        }
                    }
                    // Storing the view in state keys the effects above; the factory runs once per
                    // AndroidView, so this assignment happens once.
                    webView = this
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // Copied to a local so the smart cast below works on a delegated property.
        val shownFailure = failure
        // The failure panel replaces the cover; the back and next-episode buttons are drawn later,
        // so they stay on top of both.
        if (shownFailure != null) {
            Column(
                modifier = Modifier.fillMaxSize().background(vaultBackground).padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    shownFailure.message,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Retry from the panel calls retry directly, bypassing shouldRetryPlayback,
                    // and the counter keeps growing.
                    Button(::retry, colors = ButtonDefaults.buttonColors(containerColor = vaultPrimary)) { Text("Retry") }
                    OutlinedButton(onBack) { Text("Back") }
                }
            }
        } else if (transition.showCover) {
            PlayerTransitionCover(
                title = mediaTitle,
                artworkPath = mediaPosterPath,
                status = if (transition.sourceResolved) "Loading player…" else "Finding a source…",
                slow = slow,
                onRetry = ::retry
            )
        }
        IconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
            colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black.copy(alpha = .45f), contentColor = Color.White),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
        // The button shows only when both the label and the callback are present.
        if (nextEpisodeLabel != null && onPlayNextEpisode != null) {
            Button(
                onClick = onPlayNextEpisode,
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Black.copy(alpha = .55f), contentColor = Color.White)
            ) {
                Icon(Icons.Filled.SkipNext, contentDescription = null)
                Text(nextEpisodeLabel, modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
}
