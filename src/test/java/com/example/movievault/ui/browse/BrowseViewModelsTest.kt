/*
 * Checks that the movie and series browse view models empty the previous genre's list when a new
 * genre fails, so the error state shows instead of stale titles. The repository's proxy throws for
 * every method whose name starts with discover and passes the rest to StandIns.tmdbApi().
 */
package com.example.movievault.ui.browse

import com.example.movievault.StandIns
import com.example.movievault.StandInsRunner
import com.example.movievault.data.api.TmdbApi
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.home.HomeGenre
import com.example.movievault.ui.home.settle
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInsRunner::class)
class BrowseViewModelsTest {
    private val live = StandIns.tmdbApi()

    /** The stand-in answers trending; every genre (discover) request fails. */
    private val repository = MovieRepository(
        Proxy.newProxyInstance(TmdbApi::class.java.classLoader, arrayOf(TmdbApi::class.java)) { _, m, a ->
            if (m.name.startsWith("discover")) throw IllegalStateException("offline")
            // The reflection wrapper is unwrapped so the api's own exception reaches the
            // repository.
            try { m.invoke(live, *a) } catch (e: InvocationTargetException) { throw e.targetException }
        } as TmdbApi,
        "test",
    )

    @Test
    fun failedGenreDropsThePreviousListSoItsErrorShows() {
        val movies = MoviesBrowseViewModel(repository)
        // The first list still loads while discover fails, so it comes from a call other than
        // discover.
        movies.uiState.settle { !it.isLoading && it.movies.isNotEmpty() }
        movies.selectGenre(HomeGenre(27, "Horror"))
        // The selected genre stays 27 while the list drops to 0 items.
        with(movies.uiState.settle { it.errorMessage != null }) { assertEquals(27 to 0, selectedGenreId to this.movies.size) }

        val series = SeriesBrowseViewModel(repository)
        series.uiState.settle { !it.isLoading && it.shows.isNotEmpty() }
        series.selectGenre(HomeGenre(10768, "War & Politics"))
        // The series model behaves the same: genre 10768 is kept and the shows list is emptied.
        with(series.uiState.settle { it.errorMessage != null }) { assertEquals(10768 to 0, selectedGenreId to shows.size) }
    }
}
