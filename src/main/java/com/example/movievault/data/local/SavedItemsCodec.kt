/*
 * Turns stored JSON arrays back into continue-watching and watchlist items and tolerates damaged
 * data. A malformed array gives an empty list, and each element that fails a parse or a require
 * check is dropped alone, because that check throws inside the per-element runCatching. Missing or
 * null fields take defaults before those checks run.
 */
package com.example.movievault.data.local

import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.WatchlistItem
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal object SavedItemsCodec {
    private fun <T : Any> entries(json: String, read: (JsonObject) -> T): List<T> = runCatching {
        JsonParser.parseString(json).asJsonArray.mapNotNull { element ->
            runCatching { read(element.asJsonObject) }.getOrNull()
        }
    }.getOrDefault(emptyList())

    private fun JsonObject.text(key: String, default: String = ""): String =
        get(key)?.takeUnless { it.isJsonNull }?.asString ?: default

    /**
     * NaN and infinite values fall back to the default, but a non-numeric string throws and so
     * drops the element.
     */
    private fun JsonObject.number(key: String, default: Double = 0.0): Double =
        get(key)?.takeUnless { it.isJsonNull }?.asDouble?.takeIf { it.isFinite() } ?: default

    /**
     * valueOf throws for any name that isn't a MediaKind constant, which drops the element.
     */
    private fun JsonObject.kind(): MediaKind =
        MediaKind.valueOf(text("kind"))

    /**
     * toInt truncates, so 12.9 gives 12 and 0.5 gives 0, which fails the check.
     */
    private fun JsonObject.id(): Int =
        number("tmdbId").toInt().also { require(it > 0) }

    private fun JsonObject.title(): String =
        text("title").also { require(it.isNotBlank()) }

    /**
     * Sorting newest first before distinctBy keeps the most recent entry for each key, and the
     * result is then capped at 500.
     */
    fun history(json: String): List<ContinueWatchingItem> =
        entries(json) { item ->
            val kind = item.kind()
            // Durations outside 60 s to 48 h (172,800 s) become 0. With a duration of 0, the
            // position is forced to 0 and progress is 0.
            val durationSeconds = item.number("durationSeconds")
                .takeIf { it in 60.0..172_800.0 } ?: 0.0
            // For example, a duration of 3600 and a position of 5400 give a position of 3600 and a
            // progress of 1.0.
            val positionSeconds = item.number("positionSeconds")
                .coerceIn(0.0, durationSeconds)
            val season = item.number("season").toInt()
            val episode = item.number("episode").toInt()
            // Movies skip this check, while TV entries need a season of 0 or more and an episode
            // of 1 or more.
            require(kind != MediaKind.TV || season >= 0 && episode > 0)
            ContinueWatchingItem(
                kind = kind,
                tmdbId = item.id(),
                title = item.title(),
                posterPath = item.text("posterPath").takeIf { it.isNotBlank() },
                season = season,
                episode = episode,
                progressPercent = if (durationSeconds > 0) (positionSeconds / durationSeconds).toFloat() else 0f,
                positionSeconds = positionSeconds,
                durationSeconds = durationSeconds,
                lastWatchedAt = item.number("lastWatchedAt").toLong().coerceAtLeast(0)
            )
        }
            .sortedByDescending { it.lastWatchedAt }
            .distinctBy { it.uniqueKey() }
            .take(500)

    /**
     * An unknown status becomes "Want to watch". Duplicates keep their first occurrence in stored
     * order, and the list is neither sorted nor capped.
     */
    fun watchlist(json: String): List<WatchlistItem> =
        entries(json) { item ->
            WatchlistItem(
                tmdbId = item.id(),
                title = item.title(),
                posterPath = item.text("posterPath").takeIf { it.isNotBlank() },
                kind = item.kind(),
                status = item.text("status").takeIf { it in listOf("Want to watch", "Watching", "Finished") }
                    ?: "Want to watch",
                addedAt = item.number("addedAt").toLong().coerceAtLeast(0)
            )
        }
            .distinctBy { "${it.kind}_${it.tmdbId}" }
}
