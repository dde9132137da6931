package com.example.movievault.ui.navigation

import android.content.pm.ActivityInfo
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.shell.VaultBottomBar
import com.example.movievault.util.findActivity

@Composable
fun MovieNavGraph(
    navController: NavHostController,
    repository: MovieRepository,
    continueWatchingRepository: ContinueWatchingRepository,
    watchlistRepository: WatchlistRepository,
) {
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val host = LocalContext.current.findActivity()
    // Matches any route under "player/", whatever argument follows.
    val inPlayer = currentRoute?.startsWith("player/") == true
    // Keyed on host and inPlayer, so orientation is requested again only on entering or leaving
    // the player. The empty onDispose leaves the last request in place.
    DisposableEffect(host, inPlayer) {
        host?.requestedOrientation = if (inPlayer) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        onDispose {}
    }
    // Routes outside the main tabs, such as the player, fall back to Home for highlighting.
    val activeTab = MainTab.fromRoute(currentRoute) ?: MainTab.Home
    // rememberSaveable keeps this across the activity recreation that an orientation change can
    // cause. Browse opens on "tab/movies" until another Browse route is seen.
    var lastBrowseRoute by rememberSaveable { mutableStateOf("tab/movies") }

    // Remember where the user was inside the Browse tab so returning to it restores that route.
    SideEffect {
        if (activeTab == MainTab.Browse && currentRoute != null) {
            lastBrowseRoute = currentRoute
        }
    }

    fun navigateToTab(tab: MainTab) {
        if (tab == activeTab) return
        val target = if (tab == MainTab.Browse) lastBrowseRoute else tab.route
        navController.navigate(target) {
            // Popping to the start destination with saved state keeps one entry per tab on the
            // back stack. restoreState then brings back that tab's saved stack.
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    // Hide the bottom bar off the main tabs and while the keyboard is open.
    val showBottomBar = MainTab.fromRoute(currentRoute) != null &&
        WindowInsets.ime.getBottom(LocalDensity.current) == 0

    // Zero insets stop Scaffold from padding for system bars. The bottom bar pads the navigation
    // bar itself.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            if (showBottomBar) {
                VaultBottomBar(
                    activeTab = activeTab,
                    onTabSelected = ::navigateToTab,
                    modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars),
                )
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "tab/home",
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = innerPadding.calculateBottomPadding()),
        ) {
            movieNavGraphBuilder(repository, continueWatchingRepository, watchlistRepository, navController, this)
        }
    }
}
