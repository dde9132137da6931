package com.example.movievault.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.collections.CollectionDetailScreen
import com.example.movievault.ui.collections.CollectionDetailViewModel
import com.example.movievault.ui.detail.DetailScreen
import com.example.movievault.ui.detail.DetailViewModel

// SECTION: collection detail destination.
// Reuses the detail enter/exit transitions. The collection id is read here and handed down
// as a plain value.

internal fun NavGraphBuilder.collectionDetailDestination(
    route: String,
    repository: MovieRepository,
    navController: NavHostController,
) {
    // "collectionId" must match the placeholder name in `route` for the id to be read below.
    composable(
        route = route,
        arguments = listOf(
            navArgument("collectionId") { type = NavType.IntType },
        ),
        enterTransition = { detailEnter() },
        exitTransition = { detailExit() },
        popEnterTransition = { detailEnterFade() },
        popExitTransition = { detailExitSlide() },
    ) { backStackEntry ->
        val collectionId = backStackEntry.arguments
            ?.getInt("collectionId")
            ?: return@composable
        // viewModel() is scoped to this back stack entry, so the factory runs only when the entry
        // has no CollectionDetailViewModel yet, and the id is fixed from then on.
        val viewModel: CollectionDetailViewModel = viewModel(
            factory = CollectionDetailViewModel.Factory(collectionId, repository),
        )
        CollectionDetailScreen(
            viewModel = viewModel,
            onBack = navController::popBack,
            onMovieClick = navController::navigateToMovieDetail,
        )
    }
}
// SECTION: Detail destination.
// A single destination driven by one nav argument (movieId).

internal fun NavGraphBuilder.detailDestination(
    route: String,
    repository: MovieRepository,
    watchlistRepository: WatchlistRepository,
    navController: NavHostController,
) {
    // "movieId" must match the placeholder name in `route` for the id to be read below.
    composable(
        route = route,
        arguments = listOf(
            navArgument("movieId") { type = NavType.IntType },
        ),
        enterTransition = { detailEnter() },
        exitTransition = { detailExit() },
        // Forward: detail slides + fades in from the right while the list fades beneath
        // popEnter fades the list back in, popExit slides detail out to the left
        popEnterTransition = { detailEnterFade() },
        popExitTransition = { detailExitSlide() },
    ) { backStackEntry ->
        // Without an arguments bundle nothing is shown.
        val movieId = backStackEntry.arguments
            ?.getInt("movieId")
            ?: return@composable

        // Each pushed detail entry gets its own DetailViewModel, so stacked details of different
        // movies keep separate state.
        val viewModel: DetailViewModel = viewModel(
            factory = DetailViewModel.Factory(movieId, repository),
        )

        DetailScreen(
            viewModel = viewModel,
            watchlistRepository = watchlistRepository,
            onBack = navController::popBack,
            onPlay = navController::navigateToMoviePlayer,
            // Opens another movie's detail on top of this one.
            onSimilarClick = navController::navigateToMovieDetail,
        )
    }
}

// SECTION: Private helpers.
// Navigation callbacks handed to the screens.
private fun NavHostController.popBack() = popBackStack()

/**
 * Pushes a new entry on every call, even when the same movie is already on top.
 */
private fun NavHostController.navigateToMovieDetail(movieId: Int) =
    navigate(Routes.movieDetail(movieId))

private fun NavHostController.navigateToMoviePlayer(movieId: Int) =
    navigate(Routes.moviePlayer(movieId))

// SECTION: enter/exit transitions.
// A horizontal slide plus fade; the slide offset is the full width (passed in as `it`).
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailEnter() =
    slideInHorizontally(animationSpec = tween(220), initialOffsetX = { it }) +
        fadeIn()

/**
 * Exit only fades, so the screen beneath stays still while detail slides over it.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailExit() =
    fadeOut(animationSpec = tween(220))

/**
 * No slide on pop-enter, so the returning screen fades in place.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailEnterFade() =
    fadeIn(animationSpec = tween(220))

/**
 * -it is the full width toward the left. Only the slide is held to 220 ms; the trailing fadeOut
 * uses its default spec.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailExitSlide() =
    slideOutHorizontally(
        animationSpec = tween(220),
        targetOffsetX = { -it },
    ) + fadeOut()
