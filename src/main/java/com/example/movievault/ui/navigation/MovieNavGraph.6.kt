package com.example.movievault.ui.navigation

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.detail.MovieDetailScreen
import com.example.movievault.ui.detail.MovieDetailViewModel
import com.example.movievault.ui.tv.TvDetailScreen
import com.example.movievault.ui.tv.TvDetailViewModel

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun MovieNavGraph(
    navController: NavHostController,
    repository: MovieRepository,
    watchlistRepository: WatchlistRepository,
    continueWatchingRepository: ContinueWatchingRepository,
    modifier: Modifier = Modifier,
) {
    // Wraps the whole NavHost so that destinations can share one shared-transition scope.
    SharedTransitionLayout(modifier = modifier.fillMaxSize()) {
        NavHost(
            navController = navController,
            startDestination = Routes.SPLASH,
            modifier = Modifier.fillMaxSize(),
        ) {
            // This view model is scoped to its own back stack entry, so each pushed detail screen
            // keeps separate state. It also reads its arguments through that entry's
            // SavedStateHandle. No transitions are set here, so the NavHost defaults apply.
            composable(Routes.DETAIL) { backStackEntry ->
                val vm: MovieDetailViewModel = viewModel(
                    viewModelStoreOwner = backStackEntry,
                    factory = MovieDetailViewModel.Factory(repository, backStackEntry.savedStateHandle),
                )
                // Play pushes the player on top of detail rather than replacing it.
                MovieDetailScreen(
                    viewModel = vm,
                    watchlistRepository = watchlistRepository,
                    continueWatchingRepository = continueWatchingRepository,
                    onBack = navController::popBackStack,
                    onPlay = { id -> navController.navigate(Routes.moviePlayer(id)) },
                    animatedVisibilityScope = null,
                    sharedTransitionScope = null,
                )
            }
            // The series id is declared as an Int path segment. If the arguments bundle is
            // missing, the destination returns early and draws nothing rather than building a view
            // model. The entry slides in from its full width, so on a 1080 px screen it starts at
            // x = 1080 and takes 220 ms. On pop it slides out toward -1080.
            composable(
                route = "${Routes.TV_DETAIL}/{seriesId}",
                arguments = listOf(navArgument("seriesId") { type = NavType.IntType }),
                enterTransition = {
                    slideInHorizontally(animationSpec = tween(220)) { it } + fadeIn()
                },
                exitTransition = { fadeOut(animationSpec = tween(220)) },
                popEnterTransition = { fadeIn(animationSpec = tween(220)) },
                popExitTransition = {
                    slideOutHorizontally(animationSpec = tween(220)) { -it } + fadeOut()
                },
            ) { backStackEntry ->
                val vm: TvDetailViewModel = viewModel(
                    factory = TvDetailViewModel.Factory(
                        seriesId = backStackEntry.arguments?.getInt("seriesId") ?: return@composable,
                        repository = repository,
                    ),
                )
                // Selecting an episode pushes the TV player, so back returns to this detail
                // screen.
                TvDetailScreen(
                    viewModel = vm,
                    watchlistRepository = watchlistRepository,
                    continueWatchingRepository = continueWatchingRepository,
                    onBack = navController::popBackStack,
                    onPlay = { seriesId, season, episode ->
                        navController.navigate(Routes.tvPlayer(seriesId, season, episode))
                    },
                )
            }
            // The movie id is a required Int. The player gets MOVIE kind with no season or
            // episode.
            composable(
                route = "${Routes.MOVIE_PLAYER}/{movieId}",
                arguments = listOf(navArgument("movieId") { type = NavType.IntType }),
                enterTransition = {
                    slideInHorizontally(animationSpec = tween(220)) { it } + fadeIn()
                },
                exitTransition = { fadeOut(animationSpec = tween(220)) },
                popEnterTransition = { fadeIn(animationSpec = tween(220)) },
                popExitTransition = {
                    slideOutHorizontally(animationSpec = tween(220)) { -it } + fadeOut()
                },
            ) { backStackEntry ->
                VaultPlayerRoute(
                    media = StreamMedia(
                        kind = MediaKind.MOVIE,
                        mediaId = backStackEntry.arguments?.getInt("movieId") ?: return@composable,
                    ),
                    repository = repository,
                    history = continueWatchingRepository,
                    navController = navController,
                )
            }
            // The path segments run seriesId, season, episode, the same order that Routes.tvPlayer
            // takes them. All three are required Int arguments. If any one is absent, the
            // destination renders nothing, so a partial episode can never reach the player.
            composable(
                route = "${Routes.TV_PLAYER}/{seriesId}/{season}/{episode}",
                arguments = listOf(
                    navArgument("seriesId") { type = NavType.IntType },
                    navArgument("season") { type = NavType.IntType },
                    navArgument("episode") { type = NavType.IntType },
                ),
                enterTransition = {
                    slideInHorizontally(animationSpec = tween(220)) { it } + fadeIn()
                },
                exitTransition = { fadeOut(animationSpec = tween(220)) },
                popEnterTransition = { fadeIn(animationSpec = tween(220)) },
                popExitTransition = {
                    slideOutHorizontally(animationSpec = tween(220)) { -it } + fadeOut()
                },
            ) { backStackEntry ->
                VaultPlayerRoute(
                    media = StreamMedia(
                        kind = MediaKind.TV,
                        mediaId = backStackEntry.arguments?.getInt("seriesId") ?: return@composable,
                        seasonNumber = backStackEntry.arguments?.getInt("season") ?: return@composable,
                        episodeNumber = backStackEntry.arguments?.getInt("episode") ?: return@composable,
                    ),
                    repository = repository,
                    history = continueWatchingRepository,
                    navController = navController,
                )
            }
        }
    }
}
