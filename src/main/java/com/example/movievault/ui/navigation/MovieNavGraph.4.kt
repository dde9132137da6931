package com.example.movievault.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.browse.AnimatedBrowseScreen
import com.example.movievault.ui.browse.AnimatedBrowseViewModel
import com.example.movievault.ui.collections.CollectionsBrowseScreen
import com.example.movievault.ui.collections.CollectionsBrowseViewModel
import com.example.movievault.ui.shell.BrowseDestination

@Composable
private fun animatedBrowseEntry(
    repository: MovieRepository,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // viewModel() returns the instance the current ViewModelStoreOwner already holds, so the
    // factory, and with it repository, is used only on first creation.
    val viewModel: AnimatedBrowseViewModel = viewModel(factory = AnimatedBrowseViewModel.Factory(repository))
    BrowseDestination(
        "tab/animated",
        onNavigate = remember(navController) {
            { route: String ->
                // Switch tabs with a single copy of each, saving and restoring their state
                navController.navigate(route) {
                    // Popping to the graph's start destination means back from any tab lands there
                    // instead of walking through earlier tab switches.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
    ) {
        // The click lambdas are remembered per navController, so recomposition hands the screen
        // the same instances.
        AnimatedBrowseScreen(
            viewModel = viewModel,
            onMovieClick = remember(navController) { { id: Int -> navController.navigate(Routes.movieDetail(id)) } },
            onTvClick = remember(navController) { { id: Int -> navController.navigate(Routes.tvDetail(id)) } },
        )
    }
}

@Composable
private fun collectionsBrowseEntry(
    repository: MovieRepository,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // As with the animated tab, the factory runs only when no instance is held yet.
    val viewModel: CollectionsBrowseViewModel = viewModel(factory = CollectionsBrowseViewModel.Factory(repository))
    BrowseDestination(
        "tab/collections",
        onNavigate = remember(navController) {
            { route: String ->
                // Switch tabs with a single copy of each, saving and restoring their state
                navController.navigate(route) {
                    // Same pop target as the animated tab, so both tabs share one back behaviour.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
    ) {
        CollectionsBrowseScreen(
            viewModel = viewModel,
            onCollectionClick = remember(navController) { { id: Int -> navController.navigate(Routes.collectionDetail(id)) } },
        )
    }
}
