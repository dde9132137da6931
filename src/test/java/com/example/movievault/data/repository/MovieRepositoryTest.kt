/*
 * Drives MovieRepository through a dynamic proxy of TmdbApi that appends every method name to
 * calls, so tests can count requests and see cache hits. A test's fake can answer a call itself or
 * pass it on to StandIns.tmdbApi(). The tests cover paging, failures on some pages or ids, caching
 * of home rows and featured collections, blank search, cast limits and similar titles.
 */
package com.example.movievault.data.repository

import com.example.movievault.StandIns
import com.example.movievault.StandInsRunner
import com.example.movievault.data.api.TmdbApi
import com.example.movievault.data.model.CollectionDetail
import com.example.movievault.data.model.MovieListResponse
import com.example.movievault.data.model.MovieSummary
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException

/**
 * Builds page 1 of a movie list with the given ids and totalPages, each summary titled m followed
 * by its id.
 */
private fun movies(totalPages: Int, vararg ids: Int) =
    MovieListResponse(1, ids.map { MovieSummary(it, "m$it", "", null, null, null, 0.0, emptyList()) }, totalPages)

// Robolectric, because coroutines probing android.os.Build on the plain JVM breaks later Robolectric tests in this JVM.
@RunWith(StandInsRunner::class)
class MovieRepositoryTest {
    private val calls = mutableListOf<String>()
    private val stub = StandIns.tmdbApi()

    /** Logs each api call; [fake] answers it, or returns null to pass it (args as left) to the TMDB stand-in. */
    private fun repo(fake: (String, Array<Any?>) -> Any? = { _, _ -> null }) = MovieRepository(
        Proxy.newProxyInstance(TmdbApi::class.java.classLoader, arrayOf(TmdbApi::class.java)) { _, m, a ->
            calls += m.name
            // A null from fake lets the call through. Reflection wraps the api's exception, so the
            // target is rethrown and the repository sees the original exception.
            fake(m.name, a) ?: try { m.invoke(stub, *a) } catch (e: InvocationTargetException) { throw e.targetException }
        } as TmdbApi,
        "test",
    )

    @Test
    fun pagingStopsAtTotalPagesAndKeepsTheFirstPlaceOfARepeatedId() = runBlocking {
        val pages = mutableListOf<Any?>()
        // a[1] is the page argument. Page 1 gives ids 1 and 2, and page 2 gives 3, 1 and 4, with
        // totalPages 2. The repeated 1 keeps its first place, so the result is 1, 2, 3, 4, and no
        // third page is asked for.
        val r = repo { _, a -> pages += a[1]; if (a[1] == 1) movies(2, 1, 2) else movies(2, 3, 1, 4) }
        assertEquals(listOf(1, 2, 3, 4), r.getPopularMovies().getOrThrow().map { it.id })
        assertEquals(listOf(1, 2), pages)
    }

    @Test
    fun failedLaterPageKeepsEarlierPagesAndFailedFirstPageFails() = runBlocking {
        val boom = IllegalStateException("down")
        var failFrom = 2
        // With failFrom 2, page 1 succeeds and page 2 throws, and the result is page 1's ids
        // rather than a failure.
        val r = repo { _, a -> if (a[1] as Int >= failFrom) throw boom else movies(3, 1, 2) }
        assertEquals(listOf(1, 2), r.getPopularMovies().getOrThrow().map { it.id })
        // Now the first page fails, and the result carries that same exception object.
        failFrom = 1
        assertSame(boom, r.getPopularMovies().exceptionOrNull())
    }

    @Test
    fun genreAndAnimeRowsAreCachedUntilCleared() = runBlocking {
        val r = repo()
        // Two rounds of four different requests make only four api calls, so the second round is
        // served from cache.
        repeat(2) { r.getMoviesByGenre(28); r.getTvShowsByGenre(18); r.getAnimeMovies(); r.getAnimeTvShows() }
        assertEquals(4, calls.size)
        // Both anime rows are read from the cache here, so they add no calls.
        assertEquals(listOf(1013, 1014, 1025, 1033, 1042), r.getAnimeMovies().getOrThrow().map { it.id })
        assertEquals(listOf(2007, 2008, 2009), r.getAnimeTvShows().getOrThrow().map { it.id })
        r.getMoviesByGenre(35)
        r.clearHomeCache()
        r.getAnimeMovies()
        // Genre 35 is a new key and makes the fifth call. After clearHomeCache, the anime movie
        // row is fetched again as the sixth.
        assertEquals(6, calls.size)
    }

    @Test
    fun featuredCollectionsPutBackdropsFirstAndCacheOnlyACompleteList() = runBlocking {
        val r = repo()
        // Five collections come back, those with a backdrop first, after 30 requests.
        assertEquals(listOf(10, 84, 230, 263, 119), r.getFeaturedCollections().getOrThrow().map { it.id })
        assertEquals(30, calls.size)
        r.getFeaturedCollections()
        assertEquals(55, calls.size) // only the 25 ids the stand-in lacks are asked again
        // When every id answers, the complete list is cached, and both calls return the very same
        // list object.
        val full = repo { _, a -> CollectionDetail(a[0] as Int, "c", posterPath = null, backdropPath = null) }
        assertSame(full.getFeaturedCollections().getOrThrow(), full.getFeaturedCollections().getOrThrow())
    }

    @Test
    fun allFeaturedCollectionsFailingGivesTheFirstFailureInListOrder() = runBlocking {
        // Id 10 (first in the list) fails last, with the stand-in's 404 for id 1; the others throw at once.
        val r = repo { _, a -> if (a[0] != 10) throw IllegalStateException(); a[0] = 1; null }
        // The fallback is invoked with the argument array the fake changed, which is how id 10
        // becomes a request for id 1.
        assertEquals(404, (r.getFeaturedCollections().exceptionOrNull() as HttpException).code())
    }

    @Test
    fun blankSearchCastOrderAndSimilarWithoutTheMovieItself() = runBlocking {
        // The similar list holds 5, the requested movie's own id, 6 and 7.
        val r = repo { name, a -> if (name == "getSimilarMovies") movies(1, 5, a[0] as Int, 6, 7) else null }
        assertTrue(r.searchMovies("  ").getOrThrow().isEmpty())
        // A blank query returns an empty result without any api call.
        assertTrue(calls.isEmpty())
        // The count 3 keeps the first three cast names.
        assertEquals(listOf("Mara Quell", "Tomas Reyl", "Ines Vardo"), r.getMovieCast(1001, 3).getOrThrow().map { it.name })
        // Id 9 is removed from its own similar list, and limit 2 keeps 5 and 6.
        assertEquals(listOf(5, 6), r.getSimilarMovies(9, limit = 2).getOrThrow().map { it.id })
    }
}
