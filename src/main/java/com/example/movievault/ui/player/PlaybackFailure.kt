/*
 * Turns failure reasons posted by the injected page script into user-facing messages, and decides
 * how often each failure may be retried. The script reports at most one failure per page, for a
 * media-not-found title, a video element error, or an expiry or not-found message from the same
 * origin or from the player iframe's origin. It posts a JSON object with event 'playbackError' and
 * one reason string to vaultPlayback. playbackFailure maps that string to an enum value, and
 * shouldRetryPlayback caps retries by failure kind.
 */
package com.example.movievault.ui.player

/** User-facing player errors and their messages. */
enum class PlaybackFailure(val message: String) {
    UNAVAILABLE(
        "The streaming source doesn't have this movie or episode available right now. Try again later or choose another title."
    ),
    EXPIRED("The playback link expired. Please retry to get a fresh link."),
    NETWORK("The video connection failed. Check your connection and retry."),
    PLAYER("The video player couldn't play this source. Please retry."),
}

/**
 * Any reason other than the four strings the observer script posts returns null, so callers drop
 * unknown reports.
 */
fun playbackFailure(reason: String): PlaybackFailure? = when (reason) {
    "expired" -> PlaybackFailure.EXPIRED
    "player" -> PlaybackFailure.PLAYER
    "network" -> PlaybackFailure.NETWORK
    "unavailable" -> PlaybackFailure.UNAVAILABLE
    else -> null
}

/**
 * UNAVAILABLE allows a retry only while retries is 0, and other failures only while it is 0 or 1;
 * for example NETWORK with retries 2 gives false, because 2 < 2 fails.
 */
fun shouldRetryPlayback(failure: PlaybackFailure, retries: Int): Boolean =
    retries < if (failure == PlaybackFailure.UNAVAILABLE) 1 else 2

/** A page titled "Media not found" (ignoring case and surrounding blanks) means the title is unavailable. */
fun playbackFailureFromTitle(title: String?): PlaybackFailure? =
    if (title?.trim().equals("Media not found", ignoreCase = true)) PlaybackFailure.UNAVAILABLE else null

/**
 * Reports the first playback failure seen in the page (missing media title, video
 * element errors, or trusted expiry / not-found messages) to the vaultPlayback listener.
 */
const val PLAYBACK_FAILURE_OBSERVER_JS = """
(function() {
  var reported = false;
  function report(reason) {
    if (reported) return;
    reported = true;
    try { vaultPlayback.postMessage(JSON.stringify({event: 'playbackError', reason: reason})); } catch (_) {}
  }
  function inspect() {
    if ((document.title || '').trim().toLowerCase() === 'media not found') report('unavailable');
    document.querySelectorAll('video').forEach(function(video) {
      if (!video.error || video.error.code === 1) return;
      report(video.error.code === 2 ? 'network' : 'player');
    });
  }
  window.addEventListener('message', function(e) {
    var frame = document.getElementById('player_iframe');
    var trusted = e.source === window && e.origin === location.origin;
    if (frame && e.source === frame.contentWindow) {
      try { trusted = e.origin === new URL(frame.src, location.href).origin; } catch (_) {}
    }
    if (!trusted || !e.data) return;
    if (e.data.type === 'VS_EXPIRED') report('expired');
    if (e.data.type === 'MEDIA_NOT_FOUND') report('unavailable');
  });
  document.addEventListener('DOMContentLoaded', inspect);
  setInterval(inspect, 1000);
})();
"""
