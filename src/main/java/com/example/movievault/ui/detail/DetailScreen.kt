/*
 * Shows one movie's details from DetailViewModel's state: a spinner while loading, an error with
 * Retry, or a scrolling page. The page holds a backdrop header, genres, Play and watchlist
 * buttons, an optional trailer button, the overview, a cast row and related posters. It reads two
 * flows: the view model's uiState, collected with lifecycle awareness, and the watchlist
 * repository's items, which only decide the watchlist button label. User actions leave through the
 * callbacks, except the watchlist toggle, which goes straight to the repository.
 */
package com.example.movievault.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.example.movievault.data.api.TmdbClient
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.components.AccentChip
import com.example.movievault.ui.components.CinematicScrim
import com.example.movievault.ui.components.GenreChip
import com.example.movievault.ui.components.RatingBadge
import com.example.movievault.ui.components.SectionHeader
import com.example.movievault.ui.components.VaultPosterImage
import com.example.movievault.ui.components.YoutubeTrailerButton
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultOnSurfaceMuted
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurfaceVariant
import com.example.movievault.util.openYoutubeTrailer

/**
 * Used as both the related poster column width and its decode width, so related images are decoded
 * at the size they are drawn.
 */
private val RelatedPosterWidth = 112.dp

@Composable
fun DetailScreen(
    viewModel: DetailViewModel,
    watchlistRepository: WatchlistRepository,
    onBack: () -> Unit,
    onPlay: (Int) -> Unit,
    onSimilarClick: (Int) -> Unit,
) {
    // Lifecycle-aware collection stops reading uiState while the screen is below STARTED; the view
    // model keeps its state meanwhile.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The toggle label follows the watchlist flow, so it changes once the repository emits.
    val savedItems by watchlistRepository.items.collectAsState()
    // Copied to a local val because state is a delegated property, which Kotlin won't smart cast;
    // the local lets the movie branch use movie as non-null.
    val movie = state.movie
    val context = LocalContext.current

    Box(Modifier.fillMaxSize().background(vaultBackground)) {
        // Loading wins over an error, and both win over a movie.
        when {
            state.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = vaultPrimary)
            state.errorMessage != null -> Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // checkNotNull is needed for the same smart-cast reason; the branch condition has
                // already found errorMessage non-null.
                Text(checkNotNull(state.errorMessage), color = MaterialTheme.colorScheme.onBackground)
                Button(
                    onClick = viewModel::retry,
                    modifier = Modifier.padding(top = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = vaultPrimary),
                ) { Text("Retry") }
            }
            // The header and the body are each one item; the cast and related sections each add a
            // header item and a row item only when their lists are non-empty.
            movie != null -> LazyColumn(Modifier.fillMaxSize()) {
                item {
                    Box(Modifier.fillMaxWidth().height(300.dp)) {
                        // A null backdropPath passes a null model rather than the bare base URL.
                        AsyncImage(
                            model = movie.backdropPath?.let { TmdbClient.BACKDROP_BASE_URL + it },
                            contentDescription = movie.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // Box children draw in order, so the scrim covers the image and the back
                        // button and title, added after it, sit above the scrim.
                        CinematicScrim()
                        // statusBarsPadding keeps the back button clear of the status bar, since
                        // the header reaches the top edge.
                        IconButton(
                            onClick = onBack,
                            modifier = Modifier.statusBarsPadding().padding(8.dp),
                            colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black.copy(alpha = .45f), contentColor = Color.White),
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                        Column(Modifier.align(Alignment.BottomStart).padding(20.dp)) {
                            Text(movie.title, color = Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.displaySmall)
                            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                RatingBadge(movie.voteAverage)
                                // The chip shows the first four characters of releaseDate, so
                                // "2014-11-05" shows "2014"; a null or blank date shows no chip,
                                // and a string shorter than four characters is shown whole.
                                movie.releaseDate?.take(4)?.takeIf { it.isNotBlank() }?.let { AccentChip(it) }
                            }
                        }
                    }
                }
                item {
                    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        if (movie.genres.isNotEmpty()) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // No more than the first four genres are shown, in one row that
                                // does not wrap.
                                movie.genres.take(4).forEach { GenreChip(it.name) }
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Both buttons use weight(1f), so they split the row's width equally.
                            Button(
                                onClick = { onPlay(movie.id) },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(containerColor = vaultPrimary),
                            ) {
                                Icon(Icons.Default.PlayArrow, contentDescription = null)
                                Text("Play")
                            }
                            // toggle receives the id, title, poster path and MOVIE kind; the label
                            // is not kept locally but recomputed from savedItems.
                            OutlinedButton(
                                onClick = { watchlistRepository.toggle(movie.id, movie.title, movie.posterPath, MediaKind.MOVIE) },
                                modifier = Modifier.weight(1f),
                            ) {
                                // Matching on both tmdbId and kind keeps a saved TV show with the
                                // same numeric id from marking this movie as in the list.
                                Text(if (savedItems.any { it.tmdbId == movie.id && it.kind == MediaKind.MOVIE }) "In list" else "My List")
                            }
                        }
                        // A null or blank key hides the button; the key is passed to
                        // openYoutubeTrailer on the current context.
                        state.youtubeTrailerKey?.takeIf { it.isNotBlank() }?.let { key ->
                            YoutubeTrailerButton(onClick = { context.openYoutubeTrailer(key) }, modifier = Modifier.fillMaxWidth())
                        }
                        // ifBlank covers both empty and whitespace-only overviews.
                        Text(
                            movie.overview.ifBlank { "No overview available." },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                if (state.cast.isNotEmpty()) {
                    item { SectionHeader(title = "Cast") }
                    item {
                        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Cast cells have no key, so they are tracked by position.
                            items(state.cast) { member ->
                                Column(Modifier.width(88.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    // The circle clip comes before the background, so a grey disc
                                    // shows when profilePath is null or the image has not loaded.
                                    AsyncImage(
                                        model = member.profilePath?.let { TmdbClient.PROFILE_BASE_URL + it },
                                        contentDescription = member.name,
                                        modifier = Modifier.size(72.dp).clip(CircleShape).background(vaultSurfaceVariant),
                                        contentScale = ContentScale.Crop,
                                    )
                                    Text(member.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
                                    // Only a null character hides the line; an empty string still
                                    // takes up a line.
                                    member.character?.let {
                                        Text(it, color = vaultOnSurfaceMuted, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                                    }
                                }
                            }
                        }
                    }
                }
                if (state.relatedMovies.isNotEmpty()) {
                    item { SectionHeader(title = "More like this") }
                    item {
                        LazyRow(contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 24.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Keyed by id so cells follow their movie when the list changes; ids
                            // in relatedMovies must be unique, since lazy layouts reject duplicate
                            // keys.
                            items(state.relatedMovies, key = { it.id }) { related ->
                                Column(Modifier.width(RelatedPosterWidth).clickable { onSimilarClick(related.id) }) {
                                    VaultPosterImage(
                                        posterPath = related.posterPath,
                                        contentDescription = related.title,
                                        modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp)),
                                        targetWidth = RelatedPosterWidth,
                                    )
                                    Text(related.title, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
