/*
 * Tests WatchlistRepository over a real WatchlistStore in the Robolectric context. Each test
 * starts with two entries that share id 7, one movie and one series, added through toggle.
 */
package com.example.movievault.data.repository

import androidx.test.core.app.ApplicationProvider
import com.example.movievault.StandInsRunner
import com.example.movievault.data.local.WatchlistStore
import com.example.movievault.data.model.MediaKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInsRunner::class)
class WatchlistRepositoryTest {
    private val store = WatchlistStore(ApplicationProvider.getApplicationContext())
    /**
     * Toggle adds at the front, so the list starts as Show then Movie.
     */
    private val repo = WatchlistRepository(store).apply {
        toggle(7, "Movie", null, MediaKind.MOVIE)
        toggle(7, "Show", null, MediaKind.TV)
    }

    @Test
    fun toggleMatchesIdAndKindAndRestoreBringsAnItemBackOnce() {
        repo.toggle(8, "Other", null, MediaKind.MOVIE)
        // Same id and same kind removes Movie. Show has the same id but kind TV, so it stays.
        repo.toggle(7, "Movie", null, MediaKind.MOVIE)
        assertEquals(listOf("Other", "Show"), store.load().map { it.title })
        assertFalse(repo.isInList(7, MediaKind.MOVIE))
        assertTrue(repo.isInList(7, MediaKind.TV))
        // items is Other then Show, so index 1 is the series.
        val show = repo.items.value[1]
        repo.remove(show)
        repo.restore(show)
        // The second restore finds the entry already present and adds nothing. The restored entry
        // goes back to the front, equal to the one removed.
        repo.restore(show)
        assertEquals(listOf("Show", "Other"), store.load().map { it.title })
        assertEquals(show, repo.items.value[0])
    }

    @Test
    fun setStatusChangesOneEntryAndRejectsAnUnknownStatus() {
        // Index 1 is Movie. Only it changes, while Show keeps the default Want to watch.
        repo.setStatus(repo.items.value[1], "Watching")
        assertEquals(listOf("Want to watch", "Watching"), store.load().map { it.status })
        // An unknown status throws and leaves every status as it was.
        assertThrows(IllegalArgumentException::class.java) { repo.setStatus(repo.items.value[0], "Dropped") }
        assertEquals(listOf("Want to watch", "Watching"), repo.items.value.map { it.status })
    }
}
