/*
 * Defines settle, which pumps the Robolectric main looper until a StateFlow value meets a
 * condition. It is used here to check when HomeViewModel reports an error: an api that throws on
 * every call must produce one, and an api where only the series discover calls answer must not.
 */
package com.example.movievault.ui.home

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.movievault.StandIns
import com.example.movievault.StandInsRunner
import com.example.movievault.data.api.TmdbApi
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Runs the main looper (and its clock) until [done] holds for this view-model state. */
internal fun <T> StateFlow<T>.settle(done: (T) -> Boolean): T {
    // A ten-second wall-clock limit, after which check fails with the last value in its message.
    val end = System.nanoTime() + 10_000_000_000
    while (!done(value)) {
        check(System.nanoTime() < end) { "never settled: $value" }
        // Moves the looper clock 20 ms so delayed posts run, and the short sleep gives work on
        // other threads time to post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
    return value
}

@RunWith(StandInsRunner::class)
class HomeViewModelTest {
    private val live = StandIns.tmdbApi()
    /**
     * Every call on this proxy throws.
     */
    private val down = Proxy.newProxyInstance(TmdbApi::class.java.classLoader, arrayOf(TmdbApi::class.java)) { _, _, _ ->
        throw IllegalStateException("offline")
    } as TmdbApi

    private fun home(api: TmdbApi) = HomeViewModel(
        MovieRepository(api, apiKey = "test"),
        ContinueWatchingRepository(ApplicationProvider.getApplicationContext()),
    ).uiState

    @Test
    fun errorOnlyWhenEverySectionFails() {
        // With every section failing, the error is set and loading has ended.
        val failed = home(down).settle { it.errorMessage != null }
        assertFalse(failed.isLoading)

        // Only the series genre rows load; they arrive in the same update that decides the error.
        val onlyTv = object : TmdbApi by down {
            // Only this method is answered by StandIns.tmdbApi(), and every other one is delegated
            // to down.
            override suspend fun discoverTvShows(apiKey: String, genreId: Int, page: Int, withOriginalLanguage: String?) =
                live.discoverTvShows(apiKey, genreId, page, withOriginalLanguage)
        }
        val partial = home(onlyTv).settle { it.tvGenreRows.isNotEmpty() }
        // One loaded section is enough for no error to be reported.
        assertNull(partial.errorMessage)
        assertTrue(partial.trendingMovies.isEmpty() && partial.popularMovies.isEmpty() && partial.movieGenreRows.isEmpty())
        assertFalse(partial.isLoading)
    }
}
