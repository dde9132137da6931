/*
 * Renders the home browse screen from three lifecycle-aware flows: the view model's UI state, its
 * continue-watching list and the repository's watchlist. From these it derives id sets and
 * de-duplicated rows, then shows exactly one of a loading spinner, an error with retry, an empty
 * message or a scrolling list of sections. The list state is shared between the LazyColumn and a
 * derived visibility flag. That flag drives both carousel auto-advance and whether the overlaid
 * top bar is transparent. The private composables below build the genre rows, poster rows, tiles
 * and the empty and error views.
 */
package com.example.movievault.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.components.SectionHeader
import com.example.movievault.ui.components.RatingBadge
import com.example.movievault.ui.components.VaultPosterImage
import com.example.movievault.ui.shell.VaultHomeTopBar
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant

/**
 * Used both as the tile's layout width and as the target width handed to the poster image loader,
 * so the two stay in step.
 */
private val PosterWidth = 128.dp
/**
 * Added to the status-bar inset to push the list below the overlaid top bar when there is no hero.
 */
private val HomeTopBarHeight = 56.dp

@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    watchlistRepository: WatchlistRepository,
    onMovieClick: (Int) -> Unit,
    onTvShowClick: (Int) -> Unit,
    onPlayMovie: (Int) -> Unit,
    onContinueWatchingClick: (ContinueWatchingItem) -> Unit,
    onWhatsNewClick: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val continueWatching by viewModel.continueWatchingItems.collectAsStateWithLifecycle()
    val watchlistItems by watchlistRepository.items.collectAsStateWithLifecycle()
    // Recomputed only when the featured list changes; trending, popular and movie genre rows drop
    // any movie whose id is in this set.
    val featuredMovieIds = remember(uiState.featuredMovies) {
        uiState.featuredMovies.map { it.id }.toSet()
    }
    // Only MOVIE-kind watchlist entries count, keyed by tmdbId; the carousel receives this set so
    // it can show watchlist status.
    val watchlistMovieIds = remember(watchlistItems) {
        watchlistItems
            .filter { it.kind == MediaKind.MOVIE }
            .map { it.tmdbId }
            .toSet()
    }
    // Continue-watching items are not counted here, so a user with only continue-watching entries
    // and no browse rows sees the empty message instead of the list.
    val hasBrowseContent =
        uiState.featuredMovies.isNotEmpty() ||
            uiState.trendingMovies.isNotEmpty() ||
            uiState.popularMovies.isNotEmpty() ||
            uiState.movieGenreRows.isNotEmpty() ||
            uiState.tvGenreRows.isNotEmpty()
    val showFeaturedHero = uiState.featuredMovies.isNotEmpty()

    // For example, trending ids [1, 2, 3] with featured {2} give [1, 3]; if every trending movie
    // is featured the row is empty and its section is skipped.
    val trendingRow = remember(uiState.trendingMovies, featuredMovieIds) {
        uiState.trendingMovies.filterNot { it.id in featuredMovieIds }
    }
    val popularRow = remember(uiState.popularMovies, featuredMovieIds) {
        uiState.popularMovies.filterNot { it.id in featuredMovieIds }
    }

    // The same state object is passed to the LazyColumn and read by the visibility check below.
    val listState = rememberLazyListState()
    // True while the featured carousel item is still laid out on screen
    val featuredCarouselVisible by remember(listState) {
        // Wrapping the layout read in derivedStateOf means readers recompose only when the boolean
        // flips, not on every scroll frame.
        derivedStateOf {
            listState.layoutInfo.visibleItemsInfo.any { it.key == FEATURED_CAROUSEL_KEY }
        }
    }
    // For example, a 24dp status bar gives an 80dp offset.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val belowTopBarInset = statusBarTop + HomeTopBarHeight

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(vaultBackground),
    ) {
        // Branch order matters: loading wins over an error while nothing is shown, and once any
        // browse content exists neither loading nor an error replaces it.
        when {
            uiState.isLoading && !hasBrowseContent ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = vaultPrimary)
                }

            // uiState is a delegated value, so the compiler cannot smart-cast errorMessage after
            // the null check; checkNotNull supplies the non-null String.
            uiState.errorMessage != null && !hasBrowseContent ->
                ErrorState(
                    message = checkNotNull(uiState.errorMessage),
                    onRetry = viewModel::refresh,
                )

            !hasBrowseContent -> {
                EmptyBrowseMessage("No content available right now.")
            }

            else -> {
                // With a hero the top padding is zero so the carousel draws under the status bar
                // and top bar; without one the first item starts below them.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        top = if (showFeaturedHero) 0.dp else belowTopBarInset,
                        bottom = 24.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    if (showFeaturedHero) {
                        // This key must equal the one the visibility check searches for, or the
                        // top bar would never turn transparent and the carousel would never
                        // auto-advance.
                        item(key = FEATURED_CAROUSEL_KEY) {
                            // autoAdvance follows visibility, so the carousel advances only while
                            // its item is laid out.
                            FeaturedMoviesCarousel(
                                movies = uiState.featuredMovies,
                                genreLabels = uiState.featuredGenreLabels,
                                onMovieClick = onMovieClick,
                                onPlay = onPlayMovie,
                                onToggleWatchlist = watchlistRepository::toggleMovie,
                                modifier = Modifier,
                                autoAdvance = featuredCarouselVisible,
                                watchlistMovieIds = watchlistMovieIds,
                            )
                        }
                    }

                    if (continueWatching.isNotEmpty()) {
                        item(key = "continue-watching") {
                            ContinueWatchingSection(
                                items = continueWatching,
                                onItemClick = onContinueWatchingClick,
                            )
                        }
                    }

                    if (trendingRow.isNotEmpty()) {
                        item(key = "trending") {
                            SectionHeader(title = "Trending Now")
                            PosterLazyRow(
                                movies = trendingRow,
                                onMovieClick = onMovieClick,
                            )
                        }
                    }

                    if (popularRow.isNotEmpty()) {
                        item(key = "popular") {
                            SectionHeader(title = "Popular Movies")
                            PosterLazyRow(
                                movies = popularRow,
                                onMovieClick = onMovieClick,
                            )
                        }
                    }

                    // Keys are built from the genre name, so genre names must be unique among
                    // movie rows; LazyColumn rejects duplicate keys.
                    uiState.movieGenreRows.forEach { row ->
                        item(key = "movie-${row.genreName}") {
                            // Featured ids are excluded again here, so a genre row can end up
                            // rendering nothing.
                            GenreRowSection(
                                title = row.genreName,
                                movies = row.movies,
                                excludedMovieIds = featuredMovieIds,
                                onMovieClick = onMovieClick,
                            )
                        }
                    }

                    item { }

                    // Only the first three TV genre rows are shown; any further rows are ignored.
                    uiState.tvGenreRows.take(3).forEach { row ->
                        item(key = "tv-${row.genreName}") {
                            TvGenreRowSection(
                                title = row.genreName,
                                shows = row.shows,
                                onTvShowClick = onTvShowClick,
                            )
                        }
                    }

                    if (uiState.isLoading) {
                        item(key = "loading-more") { }
                    }
                }
            }
        }

        // Declared after the list inside the Box, so it draws on top of it; it is transparent only
        // while the hero exists and the carousel item is still visible.
        VaultHomeTopBar(
            onWhatsNewClick = onWhatsNewClick,
            modifier = Modifier.align(Alignment.TopCenter),
            transparentOverHero = showFeaturedHero && hasBrowseContent && featuredCarouselVisible,
        )
    }
}

private const val FEATURED_CAROUSEL_KEY = "featured-carousel"

/**
 * Filters out excluded ids, skipping the filter pass when the set is empty, and emits nothing if
 * no movies remain. For example, movies [5, 6] with {5, 6} excluded produce no header and no row.
 */
@Composable
private fun GenreRowSection(
    title: String,
    movies: List<MovieSummary>,
    excludedMovieIds: Set<Int>,
    onMovieClick: (Int) -> Unit,
) {
    val displayMovies = if (excludedMovieIds.isEmpty()) {
        movies
    } else {
        movies.filterNot { it.id in excludedMovieIds }
    }
    if (displayMovies.isEmpty()) return

    Column {
        SectionHeader(title = title)
        PosterLazyRow(
            movies = displayMovies,
            onMovieClick = onMovieClick,
        )
    }
}

/**
 * Applies no exclusion; an empty show list emits nothing, so no header appears without a row.
 */
@Composable
private fun TvGenreRowSection(
    title: String,
    shows: List<TvShowSummary>,
    onTvShowClick: (Int) -> Unit,
) {
    if (shows.isEmpty()) return

    Column {
        SectionHeader(title = title)
        TvPosterLazyRow(shows = shows, onTvShowClick = onTvShowClick)
    }
}

/**
 * Items are keyed by movie id, so ids must be unique within one row; the 20dp side padding lets
 * the first and last posters sit inset while the row still scrolls edge to edge.
 */
@Composable
private fun PosterLazyRow(
    movies: List<MovieSummary>,
    onMovieClick: (Int) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(movies, key = { it.id }) { movie ->
            MediaPosterTile(
                title = movie.title,
                posterPath = movie.posterPath,
                rating = movie.voteAverage,
                onClick = { onMovieClick(movie.id) },
            )
        }
    }
}

/**
 * Mirrors PosterLazyRow for TV shows, passing the show's name as the tile title and its id to the
 * click callback.
 */
@Composable
private fun TvPosterLazyRow(
    shows: List<TvShowSummary>,
    onTvShowClick: (Int) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(shows, key = { it.id }) { show ->
            MediaPosterTile(
                title = show.name,
                posterPath = show.posterPath,
                rating = show.voteAverage,
                onClick = { onTvShowClick(show.id) },
            )
        }
    }
}

/**
 * The whole column, title included, is the click target; the poster box keeps a 2:3 ratio, so at
 * 128dp wide it is 192dp tall.
 */
@Composable
private fun MediaPosterTile(
    title: String,
    posterPath: String?,
    rating: Double,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(PosterWidth)
            .clickable(onClick = onClick),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(16.dp))
                .background(vaultSurfaceVariant),
        ) {
            // Fills the clipped box, so the image takes the rounded corners and sits on the
            // surface-variant color.
            VaultPosterImage(
                posterPath = posterPath,
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                targetWidth = PosterWidth,
            )
            // Drawn after the image in the same Box, so the badge overlays its top-end corner.
            RatingBadge(
                rating = rating,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp),
            )
        }
        // Long titles wrap to at most two lines and then end in an ellipsis, which keeps tile
        // heights bounded.
        Text(
            text = title,
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Fills the available space and centers a single muted line of text.
 */
@Composable
private fun EmptyBrowseMessage(message: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = message,
            color = vaultOnSurfaceMuted,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * HomeScreen wires onRetry to the view model's refresh. This view appears only while no browse
 * content exists, so a successful retry replaces it with the list.
 */
@Composable
private fun ErrorState(
    message: String,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyLarge,
        )
        Button(
            onClick = onRetry,
            modifier = Modifier.padding(top = 16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = vaultPrimary),
            shape = RoundedCornerShape(12.dp),
        ) {
            Text("Retry")
        }
    }
}
