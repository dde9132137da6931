/*
 * Builds the app's whole navigation graph inside a Scaffold. A bottom bar switches between the
 * main tabs, and most destinations read their integer path arguments, build a ViewModel through a
 * factory that holds the shared repositories, and hand their screens callbacks that push further
 * routes. Tab switches pop back to the start destination, saving and restoring each tab's state,
 * and the last route visited inside the Browse tab is remembered so that Browse reopens it. Routes
 * beginning with player/ request landscape and every other route requests portrait. One player
 * destination serves both movies and TV episodes: it reads resume data from the continue-watching
 * repository, reports progress back to it, and looks up the next episode through the movie
 * repository.
 */
package com.example.movievault.ui.navigation

import android.content.pm.ActivityInfo
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.browse.AnimatedBrowseScreen
import com.example.movievault.ui.browse.AnimatedBrowseViewModel
import com.example.movievault.ui.browse.MoviesBrowseScreen
import com.example.movievault.ui.browse.MoviesBrowseViewModel
import com.example.movievault.ui.browse.SeriesBrowseScreen
import com.example.movievault.ui.browse.SeriesBrowseViewModel
import com.example.movievault.ui.collections.CollectionDetailScreen
import com.example.movievault.ui.collections.CollectionDetailViewModel
import com.example.movievault.ui.collections.CollectionsBrowseScreen
import com.example.movievault.ui.collections.CollectionsBrowseViewModel
import com.example.movievault.ui.detail.DetailScreen
import com.example.movievault.ui.detail.DetailViewModel
import com.example.movievault.ui.home.HomeScreen
import com.example.movievault.ui.home.HomeViewModel
import com.example.movievault.ui.mylist.MyListScreen
import com.example.movievault.ui.player.PlayerScreen
import com.example.movievault.ui.search.SearchScreen
import com.example.movievault.ui.search.SearchViewModel
import com.example.movievault.ui.settings.WhatsNewScreen
import com.example.movievault.ui.shell.BrowseDestination
import com.example.movievault.ui.shell.VaultBottomBar
import com.example.movievault.ui.tv.TvDetailScreen
import com.example.movievault.ui.tv.TvDetailViewModel
import com.example.movievault.util.findActivity

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun MovieNavGraph(
    navController: NavHostController,
    repository: MovieRepository,
    continueWatchingRepository: ContinueWatchingRepository,
    watchlistRepository: WatchlistRepository,
) {
    // Reading the back stack entry as state makes this function recompose on every navigation,
    // which keeps currentRoute, activeTab and the bottom bar up to date.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is the destination's route pattern, with placeholders, not the concrete path. Every
    // comparison below works on these patterns.
    val currentRoute = backStackEntry?.destination?.route
    // The activity can be null if the context does not lead to one. In that case no orientation
    // request is made.
    val host = LocalContext.current.findActivity()
    // A null route, as before the graph has a destination, counts as not being in the player.
    val inPlayer = currentRoute?.startsWith("player/") == true
    // Keyed on host and inPlayer, so orientation is requested again only on entering or leaving
    // the player. MovieNavGraphDisposeResult disposes nothing, leaving the last request in place.
    DisposableEffect(host, inPlayer) {
        host?.requestedOrientation = if (inPlayer) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        MovieNavGraphDisposeResult()
    }
    // Detail, search and player routes fall back to Home here. The bottom bar is hidden on those
    // routes anyway, because showBottomBar needs a real tab.
    val activeTab = MainTab.fromRoute(currentRoute) ?: MainTab.Home
    // This is saved state, so it survives configuration changes. It starts at Routes.MOVIES, so
    // Browse opens Movies until another browse route has been visited.
    var lastBrowseRoute by rememberSaveable { mutableStateOf(Routes.MOVIES) }

    // Remember where the user was inside the Browse tab so returning to it restores that route.
    SideEffect {
        // SideEffect runs after each successful composition. Visiting Series inside Browse
        // therefore stores Routes.SERIES, and the next Browse tap goes there.
        if (activeTab == MainTab.Browse && currentRoute != null) {
            lastBrowseRoute = currentRoute
        }
    }

    // Shared by the bottom bar only. Browse sub-screens use their own navigate lambdas with the
    // same options but without the early-return guard.
    fun navigateToTab(tab: MainTab) {
        // Read at call time: the bottom bar may hold a reference to an earlier composition's copy.
        if (tab == (MainTab.fromRoute(navController.currentDestination?.route) ?: MainTab.Home)) return
        // Browse goes to the remembered sub-route. Every other tab goes to its fixed route, e.g.
        // tapping Browse after visiting Series opens Series, not Movies.
        val target = if (tab == MainTab.Browse) lastBrowseRoute else tab.route
        navController.navigate(target) {
            // Pops everything above the start destination and saves that stack, so each tab keeps
            // its own history. launchSingleTop stops a second copy of the target, and restoreState
            // brings back the stack that was saved when the target tab was last left.
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    // Hide the bottom bar off the main tabs and while the keyboard is open.
    val showBottomBar = MainTab.fromRoute(currentRoute) != null &&
        WindowInsets.ime.getBottom(LocalDensity.current) == 0

    // The content gets zero insets, so screens handle the status bar themselves. Only the bottom
    // padding, which reserves room for the bar, is applied to the NavHost.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            if (showBottomBar) {
                // A function reference to the local navigateToTab, which reads the current
                // destination at call time.
                VaultBottomBar(
                    activeTab = activeTab,
                    onTabSelected = ::navigateToTab,
                    modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars),
                )
            }
        },
    ) { innerPadding ->
        SharedTransitionLayout {
            // Default transitions for routes that do not set their own. Enter fades over 380 ms
            // and slides in from 1/28 of the width: on a 1080 px wide layout that is 1080/28 = 38
            // px by integer division. Pop exit slides toward the right by the same fraction.
            NavHost(
                navController = navController,
                startDestination = Routes.HOME,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = innerPadding.calculateBottomPadding()),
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
                // viewModel() scopes each ViewModel to its back stack entry. The factory runs only
                // when the entry first needs one, and the ViewModel is cleared when the entry is
                // popped.
                composable(Routes.HOME) {
                    val homeViewModel: HomeViewModel = viewModel(
                        factory = HomeViewModel.Factory(
                            repository = repository,
                            continueWatchingRepository = continueWatchingRepository,
                        ),
                    )
                    // Home callbacks go through the shared NavHostController helpers defined
                    // below, so Home and other screens build routes the same way.
                    HomeScreen(
                        viewModel = homeViewModel,
                        watchlistRepository = watchlistRepository,
                        onMovieClick = { id -> navController.navigateToMovieDetail(id) },
                        onTvShowClick = { id -> navController.navigateToTvDetail(id) },
                        onPlayMovie = { id -> navController.navigateToMoviePlayer(id) },
                        onContinueWatchingClick = { item -> navController.navigateToContinueWatching(item) },
                        onWhatsNewClick = { navController.navigateToWhatsNew() },
                    )
                }
                // These registrations come from extension or composable helpers further down.
                // Order among them does not affect which route matches.
                whatsNewComposable(navController)
                movieBrowseComposable(repository, navController)
                seriesBrowseComposable(repository, navController)
                // Animated and Collections wrap composable helpers that remember their lambdas.
                // Movies and Series register through NavGraphBuilder extensions instead.
                composable(Routes.ANIMATED) { animatedBrowseEntry(repository, navController) }
                composable(Routes.COLLECTIONS) { collectionsBrowseEntry(repository, navController) }
                composable(Routes.MY_LIST) { myListDestination(watchlistRepository, continueWatchingRepository, navController) }

                // The per-route transitions below override the NavHost defaults.
                composable(Routes.SEARCH, enterTransition = { slideInFromEnd() }, exitTransition = { fadeOutGentle() }, popEnterTransition = { fadeInGentle() }, popExitTransition = { slideOutToStart() }) { searchDestination(repository, navController) }
                // The collection and movie detail routes take their route string as a parameter,
                // together with the detail transitions defined at the end.
                collectionDetailDestination(Routes.COLLECTION_DETAIL, repository, navController)
                detailDestination(Routes.MOVIE_DETAIL, repository, watchlistRepository, navController)
                // TV detail declares seriesId as an Int argument. When the entry has no arguments
                // bundle, the elvis return leaves the destination empty.
                composable(
                    route = Routes.TV_DETAIL,
                    arguments = listOf(navArgument("seriesId") { intArgType() }),
                    enterTransition = { slideInFromEnd() },
                    exitTransition = { fadeOutGentle() },
                    popEnterTransition = { fadeInGentle() },
                    popExitTransition = { slideOutToStart() },
                ) { backStackEntry ->
                    val vm: TvDetailViewModel = viewModel(
                        factory = TvDetailViewModel.Factory(
                            seriesId = backStackEntry.arguments?.getInt("seriesId") ?: return@composable,
                            repository = repository,
                        ),
                    )
                    // Episode playback pushes the TV player on top of this detail screen with no
                    // popUpTo, so back from the player returns here.
                    TvDetailScreen(
                        viewModel = vm,
                        watchlist = watchlistRepository,
                        history = continueWatchingRepository,
                        onBack = navController::popBackStack,
                        onPlayEpisode = { seriesId, season, episode ->
                            navController.navigate(Routes.tvPlayer(seriesId, season, episode))
                        },
                    )
                }
                // A movie becomes a StreamMedia with kind MOVIE and only the movie id. Season and
                // episode are left at StreamMedia's own defaults.
                composable(
                    route = Routes.PLAYER_MOVIE,
                    arguments = listOf(navArgument("movieId") { intArgType() }),
                    enterTransition = { slideInFromEnd() },
                    exitTransition = { fadeOutGentle() },
                    popEnterTransition = { fadeInGentle() },
                    popExitTransition = { slideOutToStart() },
                ) { backStackEntry ->
                    VaultPlayerRoute(
                        media = StreamMedia(
                            kind = MediaKind.MOVIE,
                            tmdbId = backStackEntry.arguments?.getInt("movieId") ?: return@composable,
                        ),
                        repository = repository,
                        history = continueWatchingRepository,
                        navController = navController,
                    )
                }
                // Each navArgument name must match its placeholder. All three segments are required,
                // so a route missing season or episode will not match.
                // The path segments run seriesId, season, episode, the same order that Routes.tvPlayer
                // takes them. All three are required Int arguments. If any one is absent, the
                // destination renders nothing, so a partial episode can never reach the player.
                composable(
                    route = Routes.PLAYER_TV,
                    arguments = listOf(
                        navArgument("seriesId") { intArgType() },
                        navArgument("season") { intArgType() },
                        navArgument("episode") { intArgType() },
                    ),
                    enterTransition = { slideInFromEnd() },
                    exitTransition = { fadeOutGentle() },
                    popEnterTransition = { fadeInGentle() },
                    popExitTransition = { slideOutToStart() },
                ) { backStackEntry ->
                    VaultPlayerRoute(
                        media = StreamMedia(
                            kind = MediaKind.TV,
                            tmdbId = backStackEntry.arguments?.getInt("seriesId") ?: return@composable,
                            season = backStackEntry.arguments?.getInt("season") ?: return@composable,
                            episode = backStackEntry.arguments?.getInt("episode") ?: return@composable,
                        ),
                        repository = repository,
                        history = continueWatchingRepository,
                        navController = navController,
                    )
                }
            }
        }
    }
}

// Open detail and player screens from the navigation host and build the what's-new
// and movie and series browse destinations.

internal fun NavHostController.navigateToMovieDetail(id: Int) {
    // Plain push with no options, so opening the same movie twice stacks two detail entries.
    navigate(Routes.movieDetail(id))
}

/**
 * Plain push of the TV detail route for the given series id.
 */
internal fun NavHostController.navigateToTvDetail(id: Int) {
    navigate(Routes.tvDetail(id))
}

/**
 * Plain push, so back from the player returns to the screen that started playback.
 */
internal fun NavHostController.navigateToMoviePlayer(id: Int) {
    navigate(Routes.moviePlayer(id))
}

/**
 * Movies resume through the movie player route. TV items carry their own season and episode, so
 * the exact episode is reopened.
 */
internal fun NavHostController.navigateToContinueWatching(item: ContinueWatchingItem) {
    when (item.kind) {
        MediaKind.MOVIE -> navigate(Routes.moviePlayer(item.tmdbId))
        MediaKind.TV -> navigate(Routes.tvPlayer(item.tmdbId, item.season, item.episode))
    }
}

internal fun NavHostController.navigateToWhatsNew() {
    // launchSingleTop keeps repeated taps from stacking What's New on top of itself.
    navigate(Routes.WHATS_NEW) { launchSingleTop = true }
}

internal fun NavGraphBuilder.whatsNewComposable(navController: NavHostController) {
    // What's New takes no arguments and leaves only by popping the back stack.
    composable(Routes.WHATS_NEW) {
        WhatsNewScreen(
            onBack = { navController.popBackStack() },
        )
    }
}

/**
 * Movies tab of Browse. The ViewModel is built from the shared repository and scoped to this
 * entry.
 */
internal fun NavGraphBuilder.movieBrowseComposable(
    repository: MovieRepository,
    navController: NavHostController,
) {
    // Registered under Routes.MOVIES, which is also the initial value of lastBrowseRoute.
    composable(Routes.MOVIES) {
        val vm: MoviesBrowseViewModel = viewModel(
            factory = MoviesBrowseViewModel.Factory(repository),
        )
        // BrowseDestination gets its own route and a callback for moving to sibling browse routes.
        // That callback uses the same pop, single-top and restore options as navigateToTab.
        BrowseDestination(
            Routes.MOVIES,
            { route ->
                // Switch tabs keeping one copy of each and restoring its saved state.
                navController.navigate(route) {
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            },
        ) {
            // Movie clicks open the movie detail route through the shared helper.
            MoviesBrowseScreen(
                viewModel = vm,
                onMovieClick = { id -> navController.navigateToMovieDetail(id) },
            )
        }
    }
}

/**
 * Same shape as the Movies entry, but for series, opening TV detail on click.
 */
internal fun NavGraphBuilder.seriesBrowseComposable(
    repository: MovieRepository,
    navController: NavHostController,
) {
    // Registered under Routes.SERIES. Visiting it updates lastBrowseRoute through the SideEffect.
    composable(Routes.SERIES) {
        val vm: SeriesBrowseViewModel = viewModel(
            factory = SeriesBrowseViewModel.Factory(repository),
        )
        BrowseDestination(
            Routes.SERIES,
            { route ->
                // Switch tabs keeping one copy of each and restoring its saved state.
                navController.navigate(route) {
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            },
        ) {
            // Series clicks open the TV detail route through the shared helper.
            SeriesBrowseScreen(
                viewModel = vm,
                onTvShowClick = { id -> navController.navigateToTvDetail(id) },
            )
        }
    }
}

/**
 * remember(navController) keeps each lambda the same object across recompositions while the
 * controller stays the same. The Movies and Series entries build new lambdas each time.
 */
@Composable
private fun animatedBrowseEntry(
    repository: MovieRepository,
    navController: NavHostController,
) {
    // Scoped to the Animated back stack entry, like the other browse ViewModels.
    val viewModel: AnimatedBrowseViewModel = viewModel(factory = AnimatedBrowseViewModel.Factory(repository))
    BrowseDestination(
        Routes.ANIMATED,
        onNavigate = remember(navController) {
            { route: String ->
                // Switch tabs with a single copy of each, saving and restoring their state
                navController.navigate(route) {
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
    ) {
        // Both movies and TV shows can appear here, so this screen gets both detail callbacks,
        // which call navigate directly rather than the helpers.
        AnimatedBrowseScreen(
            viewModel = viewModel,
            onMovieClick = remember(navController) { { id: Int -> navController.navigate(Routes.movieDetail(id)) } },
            onTvShowClick = remember(navController) { { id: Int -> navController.navigate(Routes.tvDetail(id)) } },
        )
    }
}

/**
 * Collections browse entry, built the same way as the Animated entry.
 */
@Composable
private fun collectionsBrowseEntry(
    repository: MovieRepository,
    navController: NavHostController,
) {
    // Scoped to the Collections back stack entry.
    val viewModel: CollectionsBrowseViewModel = viewModel(factory = CollectionsBrowseViewModel.Factory(repository))
    BrowseDestination(
        Routes.COLLECTIONS,
        onNavigate = remember(navController) {
            { route: String ->
                // Switch tabs with a single copy of each, saving and restoring their state
                navController.navigate(route) {
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
    ) {
        // A collection click pushes the collection detail route registered in the graph with
        // collectionDetailDestination.
        CollectionsBrowseScreen(
            viewModel = viewModel,
            onCollectionClick = remember(navController) { { id: Int -> navController.navigate(Routes.collectionDetail(id)) } },
        )
    }
}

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
    // Arguments declared this way are read back with getInt in the destination lambdas above.
    type = NavType.IntType
}

/**
 * No ViewModel here. Both repositories go straight to the screen.
 */
@Composable
private fun myListDestination(
    watchlistRepository: WatchlistRepository,
    continueWatchingRepository: ContinueWatchingRepository,
    navController: NavHostController,
) {

    // Movie and TV clicks open detail routes. Continue-watching items go straight to a player.
    MyListScreen(
        watchlistRepository = watchlistRepository,
        continueWatchingRepository = continueWatchingRepository,
        onMovieClick = { id -> navController.navigate(Routes.movieDetail(id)) },
        onTvShowClick = { id -> navController.navigate(Routes.tvDetail(id)) },
        onContinueWatchingClick = { item ->
            when (item.kind) {
                // Same dispatch as navigateToContinueWatching, written inline.
                MediaKind.MOVIE ->
                    navController.navigate(Routes.moviePlayer(item.tmdbId))
                // TV resumes at the item's stored season and episode.
                MediaKind.TV ->
                    navController.navigate(Routes.tvPlayer(item.tmdbId, item.season, item.episode))
            }
        },
    )
}

/**
 * Search builds its ViewModel from the shared repository, scoped to this entry.
 */
@Composable
private fun searchDestination(
    repository: MovieRepository,
    navController: NavHostController,
) {

    // The ViewModel is created once per search entry, so a result opened and then popped returns
    // to the same search state.
    val viewModel: SearchViewModel = viewModel(
        factory = SearchViewModel.Factory(repository),
    )
    // shown is passed as a constant true. Back pops the search entry, and results push detail
    // routes on top of it.
    SearchScreen(
        viewModel = viewModel,
        shown = true,
        onBack = { navController.popBackStack() },
        onOpenMovie = { id -> navController.navigate(Routes.movieDetail(id)) },
        onOpenTv = { id -> navController.navigate(Routes.tvDetail(id)) },
    )
}

/**
 * Shared by the movie and TV player destinations. It joins stored history, live history updates
 * and a next-episode lookup into the inputs PlayerScreen needs.
 */
@Composable
private fun VaultPlayerRoute(
    media: StreamMedia,
    repository: MovieRepository,
    history: ContinueWatchingRepository,
    navController: NavHostController
) {
    // Read once per media value. Later progress writes therefore do not change the start position
    // of a player that is already running.
    val lastPlacement = remember(media) { history.find(media) }
    // A lifecycle-aware collection, so the title and poster follow history changes while this
    // entry is at least started.
    val historyItems by history.items.collectAsStateWithLifecycle()
    // TMDB IDs are not unique across movies and TV, so the kind must match too;
    // for TV the exact season and episode must match.
    val playerHistoryItem = historyItems.firstOrNull { item ->
        item.kind == media.kind &&
            item.tmdbId == media.tmdbId &&
            (media.kind == MediaKind.MOVIE ||
                (item.season == media.season && item.episode == media.episode))
    }
    // Null when there is no matching history item.
    val playerPosterPath = playerHistoryItem?.posterPath
    // Joins the non-null title and subtitle with a middle dot. The fallback applies only when no
    // item matches: a matching item with neither value gives an empty label.
    val playerLabel = playerHistoryItem?.let { item ->
        listOfNotNull(item.title, item.subtitle()).joinToString(" · ")
    } ?: "Your video"
    // Reset to null whenever media changes, so a stale next episode from the previous media is
    // never offered.
    var nextEpisode by remember(media) { mutableStateOf<StreamMedia?>(null) }
    // Find the next episode: later in the current season, else the first episode of the next non-empty season.
    LaunchedEffect(media) {
        // Movies skip the lookup, so nextEpisode stays null and the player gets neither a label
        // nor a next-episode callback.
        if (media.kind == MediaKind.TV) {
            // A failed request becomes an empty list. That means no later episode in this season,
            // and the lookup moves on to the next season.
            val currentSeason = repository.getTvSeasonEpisodes(media.tmdbId, media.season)
                .getOrNull()
                .orEmpty()
            // Takes the smallest episode number above the current one. Episodes 1, 2 and 5 with
            // the current episode at 2 give 5, so gaps are skipped.
            val nextInSeason = currentSeason
                .filter { it.episodeNumber > media.episode }
                .minByOrNull { it.episodeNumber }
            // If a later episode exists in this season, the season stays the same and only the
            // episode changes.
            if (nextInSeason != null) {
                nextEpisode = media.copy(episode = nextInSeason.episodeNumber)
            } else {
                // If the show details fail to load, nextSeasonInfo is null and no next episode is
                // offered.
                val showInfo = repository.getTvShowDetails(media.tmdbId).getOrNull()
                // Keeps only later seasons that report episodes. With the current season 1 and
                // seasons 0, 1, 2 (0 episodes) and 3, season 3 is chosen.
                val nextSeasonInfo = showInfo
                    ?.seasons
                    ?.filter { it.seasonNumber > media.season && it.episodeCount > 0 }
                    ?.minByOrNull { it.seasonNumber }
                // This assignment runs inside the effect's coroutine. Changing media cancels the
                // coroutine, so an old lookup cannot overwrite the new state.
                nextEpisode = if (nextSeasonInfo == null) {
                    null
                } else {
                    // The reported episode count is not trusted alone. The season's episodes are
                    // fetched, and the lowest-numbered one becomes the start.
                    val firstNextEpisode = repository
                        .getTvSeasonEpisodes(media.tmdbId, nextSeasonInfo.seasonNumber)
                        .getOrNull()
                        .orEmpty()
                        .minByOrNull { it.episodeNumber }
                    // An empty or failed season fetch gives null, so no next episode is shown.
                    firstNextEpisode?.let {
                        media.copy(
                            season = nextSeasonInfo.seasonNumber,
                            episode = it.episodeNumber
                        )
                    }
                }
            }
        }
    }

    // Without history both initial values are 0.0. Each progress report, with its force flag, goes
    // through updateProgress for this exact media.
    PlayerScreen(
        media = media,
        onBack = { navController.popBack() },
        mediaTitle = playerLabel,
        mediaPosterPath = playerPosterPath,
        initialPositionSeconds = lastPlacement?.positionSeconds ?: 0.0,
        initialDurationSeconds = lastPlacement?.durationSeconds ?: 0.0,
        onPlaybackProgress = { position, duration, forceSave ->
            history.updateProgress(
                media = media,
                position = position,
                duration = duration,
                forceSave = forceSave
            )
        },
        nextEpisodeLabel = nextEpisode?.let {
            "Next episode · S${it.season} E${it.episode}"
        },
        onPlayNextEpisode = nextEpisode?.let { target ->
            { navController.openNextEpisode(target) }
        },
        onSavePlaybackMarker = {
            history.recordFromPlayback(
                media = media,
                movieRepository = repository,
                0f
            )
        },
        onForgetPlayback = {
            history.forgetRecentPlayback()
        }
    )
}

/**
 * Used only for the next-episode button, so it always targets a TV player route.
 */
private fun NavHostController.openNextEpisode(target: StreamMedia) {
    navigate(
        Routes.tvPlayer(
            seriesId = target.tmdbId,
            season = target.season,
            episode = target.episode
        )
    ) {
        // popUpTo finds the most recent entry matching the TV player pattern, which is the current
        // player, and removes it. Back from the new episode then returns to the screen under the
        // player, not to the previous episode.
        popUpTo(Routes.PLAYER_TV) { inclusive = true }
        // Together with the inclusive pop this leaves one TV player on the stack.
        launchSingleTop = true
    }
}

// Reuses the detail enter/exit transitions. The collection id is read here and handed down
// as a plain value.

internal fun NavGraphBuilder.collectionDetailDestination(
    route: String,
    repository: MovieRepository,
    navController: NavHostController,
) {
    // The collection id is an Int argument. The detail transitions slide in from the right going
    // forward and slide out to the left when popped.
    composable(
        route = route,
        arguments = listOf(
            navArgument("collectionId") { intArgType() },
        ),
        enterTransition = { detailEnter() },
        exitTransition = { detailExit() },
        popEnterTransition = { detailEnterFade() },
        popExitTransition = { detailExitSlide() },
    ) { backStackEntry ->
        val collectionId = backStackEntry.arguments
            ?.getInt("collectionId")
            ?: return@composable
        // The factory gets the id read from this entry, so each stacked collection detail has its
        // own ViewModel.
        val viewModel: CollectionDetailViewModel = viewModel(
            factory = CollectionDetailViewModel.Factory(collectionId, repository),
        )
        // Movies inside a collection open the movie detail route on top of it. Back pops one
        // entry.
        CollectionDetailScreen(
            viewModel = viewModel,
            onBack = navController::popBack,
            onMovieClick = navController::navigateToMovieDetail,
        )
    }
}
// A single destination driven by one nav argument (movieId).

internal fun NavGraphBuilder.detailDestination(
    route: String,
    repository: MovieRepository,
    watchlistRepository: WatchlistRepository,
    navController: NavHostController,
) {
    // Used for Routes.MOVIE_DETAIL. The route string comes from the caller, so the argument name
    // must match the placeholder in that string.
    composable(
        route = route,
        arguments = listOf(
            navArgument("movieId") { intArgType() },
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

        // One ViewModel per detail entry. A similar movie opened on top gets a separate instance,
        // and the one below keeps its state.
        val viewModel: DetailViewModel = viewModel(
            factory = DetailViewModel.Factory(movieId, repository),
        )

        // Play pushes the movie player above this detail. Similar titles push another detail
        // entry, so back walks through them one by one.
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

// Navigation callbacks handed to the screens.
private fun NavHostController.popBack() = popBackStack()

// A horizontal slide plus fade; the slide offset is the full width (passed in as `it`).
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailEnter() =
    slideInHorizontally(animationSpec = tween(220), initialOffsetX = { it }) +
        fadeIn()

/**
 * Forward exit of the screen underneath: a 220 ms fade with no movement.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailExit() =
    fadeOut(animationSpec = tween(220))

/**
 * Pop enter: the revealed screen fades back in over 220 ms.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailEnterFade() =
    fadeIn(animationSpec = tween(220))

/**
 * Pop exit slides toward the left by the full width, the opposite direction from the NavHost
 * default pop exit, which slides right.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.detailExitSlide() =
    slideOutHorizontally(
        animationSpec = tween(220),
        targetOffsetX = { -it },
    ) + fadeOut()
