/*
 * Tests DetailViewModel and TvDetailViewModel on a StandardTestDispatcher installed as Main, so
 * their coroutines run only when runCurrent or advanceUntilIdle is called. FakeApi answers the
 * endpoints these view models use, and every other TmdbApi method falls to unanswered and throws
 * with the method's name. The movie test shows that only a failed details call becomes an error,
 * and that retry recovers once the failure is cleared. The series test shows that a slower earlier
 * season request does not overwrite a later selection.
 */
package com.example.movievault.ui.detail

import com.example.movievault.data.api.TmdbApi
import com.example.movievault.data.model.CastMember
import com.example.movievault.data.model.CreditsResponse
import com.example.movievault.data.model.MovieDetail
import com.example.movievault.data.model.MovieListResponse
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvEpisode
import com.example.movievault.data.model.TvSeasonResponse
import com.example.movievault.data.model.TvSeasonSummary
import com.example.movievault.data.model.TvShowDetail
import com.example.movievault.data.model.Video
import com.example.movievault.data.model.VideosResponse
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.tv.TvDetailViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.example.movievault.StandInsRunner

/**
 * Every method of this proxy throws an IllegalStateException carrying the method name.
 */
private val unanswered = Proxy.newProxyInstance(TmdbApi::class.java.classLoader, arrayOf(TmdbApi::class.java)) { _, method, _ ->
    throw IllegalStateException(method.name)
} as TmdbApi

/** Endpoints not overridden fail; those named in [failing] fail too; season 2 answers after 1 s, others after 10 ms. */
private class FakeApi(vararg failing: String) : TmdbApi by unanswered {
    /**
     * Mutable so a test can clear it, letting retried calls succeed.
     */
    val failing = failing.toMutableSet()
    /**
     * The value is built first, then check throws IllegalStateException with the name if that
     * endpoint is marked failing.
     */
    private fun <T> answer(name: String, value: T): T = value.also { check(name !in failing) { name } }

    override suspend fun getMovieDetails(movieId: Int, apiKey: String) =
        answer("details", MovieDetail(movieId, "Seven Bells", "", null, null, "2001-02-03", 7.5, emptyList()))
    override suspend fun getMovieVideos(movieId: Int, apiKey: String) = answer("videos", VideosResponse(listOf(Video("KEY", "YouTube", "Trailer"))))
    override suspend fun getMovieCredits(movieId: Int, apiKey: String) = answer("credits", CreditsResponse(listOf(CastMember(1, "Ana", "Bell", null, 0))))
    override suspend fun getSimilarMovies(movieId: Int, apiKey: String, page: Int) =
        answer("similar", MovieListResponse(1, listOf(MovieSummary(8, "Eight", "", null, null, null, 6.0, emptyList())), 1))
    /**
     * Lists seasons 0, 3 and 2 in that order, and is never affected by failing.
     */
    override suspend fun getTvShowDetails(seriesId: Int, apiKey: String) =
        TvShowDetail(seriesId, "Nine", "", null, null, null, 8.0, 2, emptyList(), listOf(0, 3, 2).map { TvSeasonSummary(it, 1, "S$it") })
    override suspend fun getTvSeason(seriesId: Int, seasonNumber: Int, apiKey: String): TvSeasonResponse {
        // Season 2 answers after 1 s, so a later request for season 3, answered in 10 ms, finishes
        // first.
        delay(if (seasonNumber == 2) 1_000 else 10)
        return TvSeasonResponse(listOf(TvEpisode(seasonNumber, 1, seasonNumber, "Episode of S$seasonNumber", "", null)))
    }
}

@RunWith(StandInsRunner::class)
class DetailViewModelsTest {
    /**
     * runTest picks up the scheduler of this Main dispatcher, so advanceUntilIdle also runs the
     * view models' coroutines.
     */
    @Before
    fun setUp() = Dispatchers.setMain(StandardTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun movieDetailsFailureIsTheOnlyErrorAndRetryRecovers() = runTest {
        // One view model fails videos, the other fails credits.
        val partial = listOf("videos", "credits").map { DetailViewModel(7, MovieRepository(FakeApi(it), "k")) }
        val api = FakeApi("details")
        val failed = DetailViewModel(7, MovieRepository(api, "k"))
        advanceUntilIdle()
        val states = partial.map { it.uiState.value }
        // The failed videos call leaves the trailer key null, and the failed credits call leaves
        // the cast empty.
        assertEquals(listOf(null, "KEY"), states.map { it.youtubeTrailerKey })
        assertEquals(listOf(listOf("Ana"), emptyList<String>()), states.map { state -> state.cast.map { it.name } })
        for (state in states) {
            // Neither partial failure is reported: the title and related ids still load.
            assertEquals("Seven Bells" to listOf(8), state.movie?.title to state.relatedMovies.map { it.id })
            assertNull(state.errorMessage)
            assertFalse(state.isLoading)
        }
        // A details failure gives no movie, an error message, and loading finished.
        with(failed.uiState.value) {
            assertNull(movie)
            assertNotNull(errorMessage)
            assertFalse(isLoading)
        }
        api.failing.clear()
        // With failing emptied, retry loads the details and clears the error.
        failed.retry()
        advanceUntilIdle()
        with(failed.uiState.value) { assertEquals("Seven Bells" to null, movie?.title to errorMessage) }
    }

    @Test
    fun seriesSelectsTheFirstSeasonAboveZeroAndTheNewestSeasonRequestWins() = runTest {
        val viewModel = TvDetailViewModel(9, MovieRepository(FakeApi(), "k"))
        // runCurrent runs only work due now, so season 2 is already selected while its 1 s season
        // request is still pending.
        runCurrent()
        assertEquals(2, viewModel.uiState.value.selectedSeason)
        viewModel.onSeasonSelected(3)
        // Season 3's reply comes first. Season 2's arrives later, once advanceUntilIdle passes the
        // 1 s delay, and is not applied.
        advanceUntilIdle()
        with(viewModel.uiState.value) {
            assertEquals(3, selectedSeason)
            assertEquals(listOf("Episode of S3"), episodes.map { it.name })
            assertFalse(isLoadingEpisodes)
            assertNull(episodesError)
        }
    }
}
