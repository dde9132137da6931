/*
 * Exercises ContinueWatchingRepository in the Robolectric application context: ordering and lookup
 * of recorded entries, throttled saving of playback progress, and undoing entries created by
 * playback. Each check of persisted data builds a new repository over the same context, so it
 * reads what was stored rather than repo's in-memory items.
 */
package com.example.movievault.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.movievault.StandIns
import com.example.movievault.StandInsRunner
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowSystemClock

@RunWith(StandInsRunner::class)
class ContinueWatchingRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repo = ContinueWatchingRepository(context)
    private val movie = StreamMedia(MediaKind.MOVIE, 7)

    /** What the store holds, as a fresh repository reads it. */
    private fun saved() = ContinueWatchingRepository(context).items.value

    @Test
    fun recordReplacesTheSameKeyAtTheFrontAndFindMatchesSeasonAndEpisode() {
        // Recording a key that already exists removes the old entry and puts the new one at the
        // front. The key is kind, id, season and episode.
        repo.record(ContinueWatchingItem(MediaKind.MOVIE, 7, "Movie", null))
        repo.record(ContinueWatchingItem(MediaKind.TV, 7, "S1E1", null, 1, 1))
        repo.record(ContinueWatchingItem(MediaKind.TV, 7, "S1E2", null, 1, 2))
        repo.record(ContinueWatchingItem(MediaKind.MOVIE, 7, "Again", null))
        // The second MOVIE 7 moves ahead of both episodes, which keep their newest-first order.
        assertEquals(listOf("Again", "S1E2", "S1E1"), saved().map { it.title })
        assertEquals("S1E2", repo.find(StreamMedia(MediaKind.TV, 7, 1, 2))?.title)
        // The same show with a different season and episode finds nothing.
        assertNull(repo.find(StreamMedia(MediaKind.TV, 7, 2, 1)))
        assertEquals("Again", repo.find(movie)?.title)
    }

    @Test
    fun updateProgressIgnoresSmallMovesSavesEveryTenSecondsAndRefreshKeepsUnsavedChanges() {
        repo.record(ContinueWatchingItem(MediaKind.MOVIE, 7, "Movie", null))
        // This first update changes only the in-memory item; storage still holds position 0.
        repo.updateProgress(movie, 100.0, 1000.0)
        // A 0.2 s move is too small to register, so the position stays 100. refresh keeps that
        // unsaved 100 instead of reloading the stored 0.
        repo.updateProgress(movie, 100.2, 1000.0)
        repo.refresh()
        assertEquals(100.0, repo.items.value[0].positionSeconds, 0.0)
        assertEquals(0.0, saved()[0].positionSeconds, 0.0)
        // 9999 ms after the first update is still inside the ten-second save interval, so nothing
        // is written.
        ShadowSystemClock.advanceBy(Duration.ofMillis(9_999))
        repo.updateProgress(movie, 100.0, 1000.0)
        assertEquals(0.0, saved()[0].positionSeconds, 0.0)
        // One more millisecond reaches exactly ten seconds, and this update is written.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        repo.updateProgress(movie, 100.0, 1000.0)
        assertEquals(100.0, saved()[0].positionSeconds, 0.0)
        // forceSave writes at once, whatever the interval.
        repo.updateProgress(movie, 200.0, 1000.0, forceSave = true)
        assertEquals(200.0, saved()[0].positionSeconds, 0.0)
    }

    @Test
    fun forgetRecentPlaybackRemovesOnlyTheEntryThisPlaybackCreated() = runBlocking {
        // The titles that recordFromPlayback stores come from this repository over
        // StandIns.tmdbApi().
        val tmdb = MovieRepository(StandIns.tmdbApi(), "test")
        repo.record(ContinueWatchingItem(MediaKind.MOVIE, 1002, "Kept", null))
        // 1002 already has an entry from record, so this playback creates nothing, and forgetting
        // it leaves Kept untouched, title included.
        repo.recordFromPlayback(StreamMedia(MediaKind.MOVIE, 1002), tmdb)
        repo.forgetRecentPlayback()
        repo.recordFromPlayback(StreamMedia(MediaKind.MOVIE, 1001), tmdb)
        // Only the latest playback counts. 1002 existed already, so the next forget removes
        // neither it nor the 1001 entry recorded just before.
        repo.recordFromPlayback(StreamMedia(MediaKind.MOVIE, 1002), tmdb)
        repo.forgetRecentPlayback()
        val episode = StreamMedia(MediaKind.TV, 2001, 1, 2)
        repo.recordFromPlayback(episode, tmdb)
        assertEquals("Harborlight", repo.find(episode)?.title)
        // This episode entry was created by the latest playback, so it is removed, which leaves
        // Iron Harbor ahead of Kept.
        repo.forgetRecentPlayback()
        assertEquals(listOf("Iron Harbor", "Kept"), saved().map { it.title })
    }
}
