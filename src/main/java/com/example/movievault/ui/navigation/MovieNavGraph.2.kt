package com.example.movievault.ui.navigation

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.home.HomeScreen
import com.example.movievault.ui.home.HomeViewModel

/**
 * Needed because SharedTransitionLayout is still experimental.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun MovieNavGraph(
    repository: MovieRepository,
    continueWatchingRepository: ContinueWatchingRepository,
    watchlistRepository: WatchlistRepository,
    navController: NavHostController = rememberNavController()
) {
    // Wraps the whole NavHost so destinations can share elements. Each screen receives its
    // AnimatedContentScope as `this` for that purpose.
    SharedTransitionLayout {
        // Defaults for routes that set no transitions of their own. Enter fades in over 380 ms
        // while sliding in by width/28 (1080 px gives 38 px). Exit only fades, over 220 ms. Pop
        // exit slides out by the same offset over 320 ms.
        NavHost(
            navController = navController,
            startDestination = "tab/home",
            enterTransition = {
                fadeIn(tween(380)) +
                    slideInHorizontally(
                        initialOffsetX = { it / 28 },
                        animationSpec = tween(380, easing = FastOutSlowInEasing),
                    )
            },
            exitTransition = { fadeOut(tween(220)) },
            popEnterTransition = { fadeIn(tween(380)) },
            popExitTransition = {
                fadeOut(tween(320)) +
                    slideOutHorizontally(
                        targetOffsetX = { it / 28 },
                        animationSpec = tween(320, easing = FastOutSlowInEasing),
                    )
            },
        ) {
            // Must match startDestination exactly, or the graph has no start screen.
            composable("tab/home") {
                // The ViewModel is scoped to this back stack entry, so the factory only runs when
                // no HomeViewModel exists there yet. Returning to the tab reuses the instance.
                val homeViewModel: HomeViewModel = viewModel(
                    factory = HomeViewModel.Factory(
                        repository = repository,
                        continueWatchingRepository = continueWatchingRepository,
                    ),
                )
                HomeScreen(
                    vm = homeViewModel,
                    watchlistRepository = watchlistRepository,
                    onMovieClick = { id -> navController.openMovieDetail(id) },
                    onTvClick = { id -> navController.openSeriesDetail(id) },
                    onCollectionClick = { id -> navController.openCollectionDetail(id) },
                    onContinueWatchingClick = { item -> navController.openContinueWatching(item) },
                    onSearchClick = { navController.openSearch() },
                )
            }
            // `it` is the NavBackStackEntry that carries this route's arguments.
            composable("settings/whats_new") { whatsNewScreen(navController, this, it) }
            composable("tab/movies") { moviesTabScreen(repository, navController, this, it) }
            composable("tab/series") { seriesTabScreen(repository, navController, this, it) }
            composable("tab/animated") { animatedTabScreen(repository, navController, this, it) }
            composable("tab/collections") { collectionsTabScreen(repository, navController, this, it) }
            composable("tab/my_list") { myListTabScreen(watchlistRepository, continueWatchingRepository, navController, this, it) }

            // The per-route transitions override the NavHost defaults for search only.
            composable("search", enterTransition = ::searchEnterTransition, exitTransition = ::searchExitTransition, popEnterTransition = ::searchPopEnterTransition, popExitTransition = ::searchPopExitTransition) { searchScreen(repository, navController, this, it) }
            // The argument name must match the {collectionId} placeholder, or the screen cannot
            // read it.
            composable("detail/collection/{collectionId}", arguments = listOf(navArgument("collectionId", ::collectionIdArgument)), enterTransition = ::collectionEnterTransition, exitTransition = ::collectionExitTransition, popEnterTransition = ::collectionPopEnterTransition, popExitTransition = ::collectionPopExitTransition) { collectionDetailScreen(repository, navController, this, it) }
            composable("detail/movie/{movieId}", arguments = listOf(navArgument("movieId", ::movieDetailIdArgument)), enterTransition = ::movieEnterTransition, exitTransition = ::movieExitTransition, popEnterTransition = ::moviePopEnterTransition, popExitTransition = ::moviePopExitTransition) { movieDetailScreen(repository, watchlistRepository, navController, this, it) }
            composable("detail/tv/{seriesId}", arguments = listOf(navArgument("seriesId", ::tvDetailSeriesIdArgument)), enterTransition = ::tvEnterTransition, exitTransition = ::tvExitTransition, popEnterTransition = ::tvPopEnterTransition, popExitTransition = ::tvPopExitTransition) { tvDetailScreen(repository, watchlistRepository, continueWatchingRepository, navController, this, it) }
            composable("player/movie/{movieId}", arguments = listOf(navArgument("movieId", ::playerMovieIdArgument)), enterTransition = ::playerMovieEnterTransition, exitTransition = ::playerMovieExitTransition, popEnterTransition = ::playerMoviePopEnterTransition, popExitTransition = ::playerMoviePopExitTransition) { playerMovieScreen(repository, continueWatchingRepository, navController, this, it) }
            // Each navArgument name must match its placeholder. All three segments are required,
            // so a route missing season or episode will not match.
            composable("player/tv/{seriesId}/{season}/{episode}", arguments = listOf(navArgument("seriesId", ::playerTvSeriesIdArgument), navArgument("season", ::playerTvSeasonArgument), navArgument("episode", ::playerTvEpisodeArgument)), enterTransition = ::playerTvEnterTransition, exitTransition = ::playerTvExitTransition, popEnterTransition = ::playerTvPopEnterTransition, popExitTransition = ::playerTvPopExitTransition) { playerTvScreen(repository, continueWatchingRepository, navController, this, it) }
        }
    }
}
