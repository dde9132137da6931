package com.example.movievault.data.model

/**
 * status is one of "Want to watch", "Watching" and "Finished".
 */
data class WatchlistItem(
    val tmdbId: Int,
    val title: String,
    val posterPath: String?,
    val kind: MediaKind,
    val status: String = "Want to watch",
    val addedAt: Long = System.currentTimeMillis()
)
