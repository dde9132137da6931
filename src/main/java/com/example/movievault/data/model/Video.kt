package com.example.movievault.data.model

data class Video(val key: String, val site: String, val type: String)

/**
 * The first YouTube trailer, else the first YouTube teaser, else null.
 */
fun List<Video>.youtubeTrailerKey(): String? {
    val youtube = filter { it.site == "YouTube" }
    return (youtube.firstOrNull { it.type == "Trailer" } ?: youtube.firstOrNull { it.type == "Teaser" })?.key
}
