package com.example.movievault.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.mylist.MyListScreen
import com.example.movievault.ui.search.SearchScreen
import com.example.movievault.ui.search.SearchViewModel

// Destinations for the my-list and search screens, plus the enter and exit
// transitions and the integer argument setup they use.

/** Duration of the destination transitions, in milliseconds. */
private const val TabDurationMs = 220

// === Transitions ============================================================

/** Slide in from the right, combined with a default fade-in. */
private fun slideInFromEnd(
    duration: Int = TabDurationMs,
): EnterTransition = slideInHorizontally(
    animationSpec = tween(duration),
    initialOffsetX = { it },
) + fadeIn()

/**
 * Fade-only exit.
 */
private fun fadeOutGentle(
    duration: Int = TabDurationMs,
): ExitTransition = fadeOut(
    animationSpec = tween(duration),
    targetAlpha = 0f,
)

/**
 * Fade-only enter.
 */
private fun fadeInGentle(
    duration: Int = TabDurationMs,
): EnterTransition = fadeIn(
    animationSpec = tween(duration),
    initialAlpha = 0f,
)

/** Slide out to the left, combined with a default fade-out. */
private fun slideOutToStart(
    duration: Int = TabDurationMs,
): ExitTransition = slideOutHorizontally(
    animationSpec = tween(duration),
    targetOffsetX = { -it },
) + fadeOut()

/** Declares a navigation argument as an integer. */
private fun NavArgumentBuilder.intArgType() {
    // Arguments declared this way are parsed from the route string as Int.
    type = NavType.IntType
}

@Composable
private fun myListDestination(
    watchlistRepository: WatchlistRepository,
    continueWatchingRepository: ContinueWatchingRepository,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {

    // Movie and TV ids open separate detail routes, so the two callbacks must not be swapped.
    MyListScreen(
        watchlistRepository = watchlistRepository,
        continueWatchingRepository = continueWatchingRepository,
        onOpenMovie = { id -> navController.navigate(Routes.movieDetail(id)) },
        onOpenTv = { id -> navController.navigate(Routes.tvDetail(id)) },
        onOpenContinueWatching = { item ->
            when (item.kind) {
                // Continue-watching items go straight to the player instead of the detail screen;
                // adding a MediaKind value requires a branch here.
                MediaKind.MOVIE ->
                    navController.navigate(Routes.moviePlayer(item.tmdbId))
                // TV playback also needs the stored season and episode to resume at the right
                // place.
                MediaKind.TV ->
                    navController.navigate(Routes.tvPlayer(item.tmdbId, item.season, item.episode))
            }
        },
    )
}

@Composable
private fun searchDestination(
    repository: MovieRepository,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {

    // The instance belongs to the current ViewModelStoreOwner, so the factory runs only when no
    // SearchViewModel exists there yet; a different repository passed on a later recomposition is
    // not picked up.
    val viewModel: SearchViewModel = viewModel(
        factory = SearchViewModel.Factory(repository),
    )
    // This destination is composed only while it is showing, so shown is fixed to true.
    SearchScreen(
        viewModel = viewModel,
        shown = true,
        onBack = { navController.popBackStack() },
        onOpenMovie = { id -> navController.navigate(Routes.movieDetail(id)) },
        onOpenTv = { id -> navController.navigate(Routes.tvDetail(id)) },
    )
}
