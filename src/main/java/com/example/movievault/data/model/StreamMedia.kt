package com.example.movievault.data.model

/**
 * What the player plays; season and episode stay 0 for a movie.
 */
data class StreamMedia(
    val kind: MediaKind,
    val tmdbId: Int,
    val season: Int = 0,
    val episode: Int = 0
)
