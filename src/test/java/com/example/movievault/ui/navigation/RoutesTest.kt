/*
 * Checks Routes and MainTab.fromRoute without any UI. Every Browse sub-route maps to Browse, and
 * each tab maps back from its own route. Non-tab routes, the empty string and null give null, and
 * each route builder fills its pattern's placeholders.
 */
package com.example.movievault.ui.navigation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RoutesTest {
    @Test
    fun mainTabFromRouteAndRouteBuildersMatchTheirPatterns() {
        for (r in listOf(Routes.MOVIES, Routes.SERIES, Routes.COLLECTIONS, Routes.ANIMATED)) {
            assertEquals(r, MainTab.Browse, MainTab.fromRoute(r))
        }
        for (t in MainTab.entries) assertEquals(t, MainTab.fromRoute(t.route))
        assertEquals(MainTab.Home, MainTab.fromRoute(Routes.HOME))
        // The detail, player and What's new patterns, a filled-in detail path, the empty string
        // and null all lie outside the tabs.
        for (r in listOf(null, "", Routes.WHATS_NEW, Routes.MOVIE_DETAIL, Routes.TV_DETAIL,
            Routes.COLLECTION_DETAIL, Routes.PLAYER_MOVIE, Routes.PLAYER_TV, "detail/movie/42")) {
            assertNull(r, MainTab.fromRoute(r))
        }
        // Each builder is compared with its pattern after the placeholders are replaced. For
        // example, movieDetail(42) must equal MOVIE_DETAIL with {movieId} set to 42.
        assertEquals(Routes.MOVIE_DETAIL.replace("{movieId}", "42"), Routes.movieDetail(42))
        assertEquals(Routes.TV_DETAIL.replace("{seriesId}", "7"), Routes.tvDetail(7))
        assertEquals(Routes.COLLECTION_DETAIL.replace("{collectionId}", "10"), Routes.collectionDetail(10))
        assertEquals(Routes.PLAYER_MOVIE.replace("{movieId}", "1001"), Routes.moviePlayer(1001))
        assertEquals(
            Routes.PLAYER_TV.replace("{seriesId}", "2001").replace("{season}", "2").replace("{episode}", "3"),
            Routes.tvPlayer(2001, 2, 3),
        )
    }
}
