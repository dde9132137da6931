package com.example.movievault.ui.navigation

import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.browse.MoviesBrowseScreen
import com.example.movievault.ui.browse.MoviesBrowseViewModel
import com.example.movievault.ui.browse.SeriesBrowseScreen
import com.example.movievault.ui.browse.SeriesBrowseViewModel
import com.example.movievault.ui.settings.WhatsNewScreen
import com.example.movievault.ui.shell.BrowseDestination

// Open detail and player screens from the navigation host and build the what's-new
// and movie and series browse destinations.
internal fun NavHostController.navigateToMovieDetail(id: Int) {
    navigate(Routes.movieDetail(id))
}

internal fun NavHostController.navigateToTvDetail(id: Int) {
    navigate(Routes.tvDetail(id))
}

internal fun NavHostController.navigateToMoviePlayer(id: Int) {
    navigate(Routes.moviePlayer(id))
}

internal fun NavHostController.navigateToContinueWatching(item: ContinueWatchingItem) {
    when (item.kind) {
        MediaKind.MOVIE -> navigate(Routes.moviePlayer(item.tmdbId))
        // Series resume at the stored season and episode, while movies need only the id.
        MediaKind.TV -> navigate(Routes.tvPlayer(item.tmdbId, item.season, item.episode))
    }
}

internal fun NavHostController.navigateToWhatsNew() {
    // Single top keeps repeated taps from stacking a second what's-new entry when it is already on
    // top. The route string must match the one registered below.
    navigate("settings/whats_new") { launchSingleTop = true }
}

internal fun NavGraphBuilder.whatsNewComposable(navController: NavHostController) {
    composable("settings/whats_new") {
        WhatsNewScreen(
            onBack = { navController.popBackStack() },
        )
    }
}

internal fun NavGraphBuilder.movieBrowseComposable(
    repository: MovieRepository,
    navController: NavHostController,
) {
    composable("tab/movies") {
        // The factory is needed to pass the repository in. The view model is scoped to this back
        // stack entry, so it survives recomposition and restored tab state.
        val vm: MoviesBrowseViewModel = viewModel(
            factory = MoviesBrowseViewModel.Factory(repository),
        )
        BrowseDestination(
            "tab/movies",
            { route ->
                // Switch tabs keeping one copy of each and restoring its saved state.
                navController.navigate(route) {
                    // Popping to the start destination keeps the back stack from growing with each
                    // tab switch. Back from any tab then leads to the start destination, not to
                    // the previously shown tab.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            },
        ) {
            MoviesBrowseScreen(
                viewModel = vm,
                onMovieClick = { id -> navController.navigateToMovieDetail(id) },
            )
        }
    }
}

internal fun NavGraphBuilder.seriesBrowseComposable(
    repository: MovieRepository,
    navController: NavHostController,
) {
    composable("tab/series") {
        val vm: SeriesBrowseViewModel = viewModel(
            factory = SeriesBrowseViewModel.Factory(repository),
        )
        BrowseDestination(
            "tab/series",
            { route ->
                // Switch tabs keeping one copy of each and restoring its saved state.
                navController.navigate(route) {
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            },
        ) {
            SeriesBrowseScreen(
                viewModel = vm,
                onTvClick = { id -> navController.navigateToTvDetail(id) },
            )
        }
    }
}
