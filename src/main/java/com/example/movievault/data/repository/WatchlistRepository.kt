/*
 * Keeps the watchlist in memory as a StateFlow backed by a WatchlistStore. The flow is seeded from
 * store.load() when the repository is built and reloaded by refresh. Every change builds a new
 * list from the current value, saves it to the store and then publishes it. Entries are matched by
 * the pair of tmdbId and kind.
 */
package com.example.movievault.data.repository

import com.example.movievault.data.local.WatchlistStore
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary
import com.example.movievault.data.model.WatchlistItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WatchlistRepository(
    private val store: WatchlistStore,
) {
    /**
     * The store is read once at construction, so the first collector sees stored items without
     * calling refresh.
     */
    private val _items = MutableStateFlow(store.load())
    val items: StateFlow<List<WatchlistItem>> = _items.asStateFlow()

    fun refresh() {
        _items.value = store.load()
    }

    /**
     * Checks only the in-memory snapshot, so changes written to the store elsewhere are not seen
     * until refresh.
     */
    fun isInList(tmdbId: Int, kind: MediaKind): Boolean =
        _items.value.any { it.tmdbId == tmdbId && it.kind == kind }

    fun toggleMovie(movie: MovieSummary) {
        toggle(
            tmdbId = movie.id,
            title = movie.title,
            posterPath = movie.posterPath,
            kind = MediaKind.MOVIE,
        )
    }

    fun toggleTvShow(show: TvShowSummary) {
        toggle(
            tmdbId = show.id,
            title = show.name,
            posterPath = show.posterPath,
            kind = MediaKind.TV,
        )
    }

    /**
     * Puts the item at the front and drops any entry with the same tmdbId and kind, so the list
     * never ends up with two copies of it.
     */
    fun restore(item: WatchlistItem) {
        val updated = listOf(item) + items.value.filterNot {
            it.tmdbId == item.tmdbId && it.kind == item.kind
        }
        store.save(updated)
        _items.value = updated
    }

    /**
     * Removing an item that is not in the list still saves the unchanged list.
     */
    fun remove(item: WatchlistItem) {
        val updated = items.value.filterNot { it.tmdbId == item.tmdbId && it.kind == item.kind }
        store.save(updated)
        _items.value = updated
    }

    fun setStatus(item: WatchlistItem, status: String) {
        // Any other status string throws IllegalArgumentException before anything is saved.
        require(status in listOf("Want to watch", "Watching", "Finished"))
        val updated = items.value.map { current ->
            if (current.tmdbId == item.tmdbId && current.kind == item.kind) {
                current.copy(status = status)
            } else {
                current
            }
        }
        store.save(updated)
        _items.value = updated
    }

    /**
     * Removes the matching entry if there is one; otherwise it inserts a new item at index 0, so
     * the newest additions come first. The new item's status is left to the WatchlistItem default.
     */
    fun toggle(tmdbId: Int, title: String, posterPath: String?, kind: MediaKind) {
        val current = _items.value.toMutableList()
        val index = current.indexOfFirst { it.tmdbId == tmdbId && it.kind == kind }
        if (index >= 0) {
            current.removeAt(index)
        } else {
            current.add(0, WatchlistItem(tmdbId = tmdbId, title = title, posterPath = posterPath, kind = kind))
        }
        // If save throws, the flow keeps showing the old list.
        store.save(current)
        _items.value = current
    }
}
