package com.example.movievault.ui.player

/** User-facing player errors and their messages. */
enum class PlaybackFailure(val message: String) {
    /**
     * Each message is shown to the user as is; page reasons map here through playbackFailure.
     */
    UNAVAILABLE(
        "The streaming source doesn't have this movie or episode available right now. Try again later or choose another title."
    ),
    EXPIRED("The playback link expired. Please retry to get a fresh link."),
    NETWORK("The video connection failed. Check your connection and retry."),
    PLAYER("The video player couldn't play this source. Please retry."),
}
