package com.example.movievault.data.model

import kotlin.math.ceil

/**
 * A single entry in the "Continue watching" row.
 *
 * One entry per title (movie) or per show+season+episode (TV), as given by
 * [uniqueKey].
 */
data class ContinueWatchingItem(
    val kind: MediaKind,
    val tmdbId: Int,
    val title: String,
    val posterPath: String?,
    val season: Int = 0,
    val episode: Int = 0,
    val progressPercent: Float = 0f,
    val positionSeconds: Double = 0.0,
    val durationSeconds: Double = 0.0,
    val lastWatchedAt: Long = System.currentTimeMillis()
) {
    /**
     * Returns an updated copy carrying the latest playback position, but only
     * when the inputs are sane (finite values, a plausible duration and a
     * position inside it); otherwise returns null.
     */
    fun withPlaybackPosition(position: Double, duration: Double): ContinueWatchingItem? {
        // NaN or infinite values would corrupt the stored position and percent.
        if (!position.isFinite() || !duration.isFinite()) return null
        // Durations must be between one minute and 48 hours (172,800 s).
        if (duration < 60.0 || duration > 172_800.0) return null
        // One second past the end is tolerated, then clamped to duration.
        if (position < 0.0 || position > duration + 1.0) return null
        val clamped = position.coerceAtMost(duration)
        // 600 of 1,200 s gives 0.5 progress, coerced to stay within 0 to 1.
        return copy(
            positionSeconds = clamped,
            durationSeconds = duration,
            progressPercent = (position / duration).toFloat().coerceIn(0f, 1f),
            lastWatchedAt = System.currentTimeMillis()
        )
    }
    fun uniqueKey(): String = when (kind) {
        MediaKind.MOVIE -> "movie_$tmdbId"
        // Season and episode are in the key, so each episode is its own entry.
        MediaKind.TV -> "tv_${tmdbId}_${season}_$episode"
    }

    fun subtitle(): String? = when (kind) {
        MediaKind.MOVIE -> null
        MediaKind.TV -> "S$season · E$episode"
    }

    fun toStreamMedia(): StreamMedia = when (kind) {
        MediaKind.MOVIE -> StreamMedia(MediaKind.MOVIE, tmdbId)
        MediaKind.TV -> StreamMedia(MediaKind.TV, tmdbId, season, episode)
    }
}

/**
 * Entries not finished (below 95%, the bar for "Watched"), newest first.
 */
fun List<ContinueWatchingItem>.resumeItems(): List<ContinueWatchingItem> =
    filter { it.progressPercent < 0.95f }.sortedByDescending { it.lastWatchedAt }

/**
 * E.g. "S1 · E2 · 23 min left"; the time left only with a known duration; null when nothing is known.
 */
fun ContinueWatchingItem.resumeCaption(): String? {
    val left = if (durationSeconds > 0) "${ceil((durationSeconds - positionSeconds) / 60).toInt()} min left" else null
    return listOfNotNull(subtitle(), left).joinToString(" · ").ifEmpty { null }
}
