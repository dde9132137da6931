package com.example.movievault.data.repository

import android.content.Context
import android.os.SystemClock

import com.example.movievault.data.local.ContinueWatchingStore
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia

import kotlin.math.abs

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ContinueWatchingRepository(context: Context) {
    private val store = ContinueWatchingStore(context)
    private val _items = MutableStateFlow(store.load())
    val items: StateFlow<List<ContinueWatchingItem>> = _items.asStateFlow()
    /**
     * True while items holds changes not yet written to the store.
     */
    private var dirty = false
    private var lastSavedAt = 0L
    /** Key of the entry recordFromPlayback created in the current playback, else null. */
    private var recentPlaybackKey: String? = null

    // Unsaved in-memory changes take precedence over the stored list.
    fun refresh() {
        if (dirty) return
        _items.value = store.load()
    }

    // Puts the item at the front, replacing any entry with the same key, and saves.
    fun record(item: ContinueWatchingItem) {
        // Newest first; beyond MAX_ITEMS (500) the oldest entries are dropped.
        _items.value = (listOf(item) + items.value.filterNot { it.uniqueKey() == item.uniqueKey() }).take(MAX_ITEMS)
        dirty = true
        flush()
    }

    /**
     * Movies match on kind and tmdbId alone; TV entries must also match season and episode.
     */
    fun find(media: StreamMedia): ContinueWatchingItem? = items.value.firstOrNull { item ->
        item.kind == media.kind && item.tmdbId == media.tmdbId &&
            (media.kind == MediaKind.MOVIE || (item.season == media.season && item.episode == media.episode))
    }

    fun flush() {
        if (!dirty) return
        store.save(items.value)
        dirty = false
        // The throttle in updateProgress measures from here, so only a real save restarts it.
        lastSavedAt = SystemClock.elapsedRealtime()
    }

    // Small position changes are ignored; saving is throttled unless forced.
    fun updateProgress(media: StreamMedia, position: Double, duration: Double, forceSave: Boolean = false) {
        val current = find(media) ?: return
        // A null result skips both the update and the save check.
        val updated = current.withPlaybackPosition(position, duration) ?: return
        // E.g. 10.0s to 10.2s is ignored; 10.3s replaces the entry and moves it to the front.
        if (
            abs(current.positionSeconds - position) >= PROGRESS_SAVE_THRESHOLD_SECONDS ||
            abs(current.durationSeconds - duration) >= DURATION_SAVE_THRESHOLD_SECONDS
        ) {
            _items.value = (listOf(updated) + items.value.filterNot { it.uniqueKey() == updated.uniqueKey() }).take(MAX_ITEMS)
            dirty = true
        }
        // E.g. last save at 20,000 ms: a call at 29,000 ms waits, one at 30,000 ms flushes.
        if (forceSave || SystemClock.elapsedRealtime() - lastSavedAt >= SAVE_INTERVAL_MS) flush()
    }

    // Creates an entry from fetched details if the media is not tracked yet; fetch failures are ignored.
    suspend fun recordFromPlayback(media: StreamMedia, movieRepository: MovieRepository, existingProgress: Float = 0f) {
        recentPlaybackKey = null
        // An already tracked entry keeps its own progress; existingProgress is not applied.
        if (find(media) != null) return
        when (media.kind) {
            MediaKind.MOVIE -> movieRepository.getMovieDetails(media.tmdbId).onSuccess { movie ->
                record(ContinueWatchingItem(MediaKind.MOVIE, media.tmdbId, movie.title, movie.posterPath ?: movie.backdropPath, progressPercent = existingProgress))
            }
            MediaKind.TV -> movieRepository.getTvShowDetails(media.tmdbId).onSuccess { show ->
                record(ContinueWatchingItem(MediaKind.TV, media.tmdbId, show.name, show.posterPath ?: show.backdropPath, media.season, media.episode, existingProgress))
            }
        }
        recentPlaybackKey = find(media)?.uniqueKey()
    }

    // Removes the entry recordFromPlayback created in this playback (e.g. the source was unavailable), and saves.
    fun forgetRecentPlayback() {
        val key = recentPlaybackKey ?: return
        recentPlaybackKey = null
        _items.value = items.value.filterNot { it.uniqueKey() == key }
        dirty = true
        flush()
    }

    private companion object {
        const val MAX_ITEMS = 500
        const val SAVE_INTERVAL_MS = 10_000L
        const val PROGRESS_SAVE_THRESHOLD_SECONDS = 0.25
        const val DURATION_SAVE_THRESHOLD_SECONDS = 1.0
    }
}
