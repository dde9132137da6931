/*
 * Connects a WebView page's playback state to Kotlin callbacks through a "vaultPlayback" message
 * channel limited to the given origins. The code registers the listener first and then adds a
 * document-start script. That script holds the failure observer plus a loop that runs every two
 * seconds: it clicks one known Play button once, hooks events on new video elements, restores the
 * saved position once per video, tries play() once, and posts position samples. Incoming JSON is
 * sent to onFailure, onStartRequested or onSample. The returned closure removes both the script
 * and the listener.
 */
package com.example.movievault.ui.player

import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.json.JSONObject
import kotlin.math.abs

/**
 * Receives playback failures, start requests and position samples from the page,
 * restores the saved position, and asks supported HTML5 players to begin as soon
 * as they expose a media element. Returns a function that removes the script and
 * the listener again.
 */
fun installPlaybackObserver(
    webView: WebView,
    allowedOrigins: Set<String>,
    resumeSeconds: Double,
    resumeDuration: Double,
    onStartRequested: () -> Unit = {},
    onFailure: (PlaybackFailure) -> Unit = {},
    onSample: (Double, Double, Boolean) -> Unit,
): () -> Unit {
    // With no origins, or with either WebView feature unsupported, nothing is installed and the
    // returned closure does nothing.
    val origins = allowedOrigins.takeIf { it.isNotEmpty() } ?: return {}
    if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) return {}
    if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return {}

    // Messages from origins whose scheme is not https are ignored; parse errors inside runCatching
    // are swallowed, so malformed payloads are dropped.
    WebViewCompat.addWebMessageListener(webView, "vaultPlayback", origins) { _, message, origin, _, _ ->
        if (origin.scheme != "https") return@addWebMessageListener
        runCatching {
            val payload = JSONObject(message.data ?: return@runCatching)
            if (payload.optString("event") == "playbackError") {
                playbackFailure(payload.optString("reason"))?.let(onFailure)
                return@runCatching
            }
            if (payload.optString("event") == "startRequested") {
                onStartRequested()
                return@runCatching
            }
            // Any payload that is neither event is treated as a sample; getDouble throws when
            // position or duration is missing, and runCatching discards it.
            val position = payload.getDouble("position")
            val duration = payload.getDouble("duration")
            val isFinitePlayable = abs(position).isFinite() && abs(duration).isFinite()
            // Durations outside 60 s to 48 h are rejected, and the position may exceed the
            // duration by up to one second; for example, duration 5400 accepts positions 0 to
            // 5401.
            if (isFinitePlayable && duration in 60.0..172_800.0 && position in 0.0..duration + 1.0) {
                onSample(position, duration, payload.optBoolean("playing"))
            }
        }
    }

    // Non-finite or negative saved values become 0.0 before they are spliced into the script as
    // literals, which it reads as no resume position and as any duration matching.
    val initialPosition = resumeSeconds.takeIf { it.isFinite() && it >= 0 } ?: 0.0
    val initialDuration = resumeDuration.takeIf { it.isFinite() && it >= 0 } ?: 0.0
    // The script seeks only if the saved position is below 95% of the video length and, when a
    // saved duration exists, the lengths differ by less than max(10, 2%); for example, a saved
    // 3600 s allows under 72 s of difference, and the seek is clamped to duration minus 1.
    val script = PLAYBACK_FAILURE_OBSERVER_JS + """
        (function() {
          var restored = new WeakSet();
          var startAttempted = new WeakSet();
          var launchAttempted = false;
          function startKnownPlayer() {
            if (launchAttempted) return;
            // Only the specific Play control inspected in this provider's player; never generic page buttons or ads.
            var button = document.querySelector('button#bigPlay.jw-bigplay[aria-label="Play"]');
            if (!button || button.disabled || !button.offsetWidth || !button.offsetHeight) return;
            launchAttempted = true;
            try {
              vaultPlayback.postMessage(JSON.stringify({event: 'startRequested'}));
              button.click();
            } catch (_) {}
          }
          function sample(video) {
            if (!isFinite(video.duration) || video.duration < 60 || video.readyState < 1) return;
            if (!restored.has(video)) {
              restored.add(video);
              if (${initialPosition} > 0 && ${initialPosition} < video.duration * 0.95 &&
                  (${initialDuration} === 0 || Math.abs(video.duration - ${initialDuration}) < Math.max(10, ${initialDuration} * 0.02))) {
                try { video.currentTime = Math.min(${initialPosition}, video.duration - 1); } catch (_) { restored.delete(video); }
              }
            }
            if (!startAttempted.has(video)) {
              startAttempted.add(video);
              try { var attempt = video.play(); if (attempt && attempt.catch) attempt.catch(function() {}); } catch (_) {}
            }
            try { vaultPlayback.postMessage(JSON.stringify({position: video.currentTime, duration: video.duration, playing: !video.paused && !video.ended && video.readyState >= 2})); } catch (_) {}
          }
          function attach() {
            document.querySelectorAll('video').forEach(function(video) {
              if (video.dataset.vaultObserved) return;
              video.dataset.vaultObserved = 'true';
              ['loadedmetadata', 'playing', 'canplay', 'pause', 'ended', 'seeked'].forEach(function(event) { video.addEventListener(event, function() { sample(video); }); });
            });
          }
          setInterval(function() { startKnownPlayer(); attach(); document.querySelectorAll('video').forEach(sample); }, 2000);
          document.addEventListener('visibilitychange', function() { document.querySelectorAll('video').forEach(sample); });
        })();
    """.trimIndent()
    // The handle is kept so that the returned closure can remove this script later.
    val handler = WebViewCompat.addDocumentStartJavaScript(webView, script, origins)
    return {
        // Each feature is checked again before removal, so only calls the WebView supports are
        // made.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) handler.remove()
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.removeWebMessageListener(webView, "vaultPlayback")
        }
    }
}
