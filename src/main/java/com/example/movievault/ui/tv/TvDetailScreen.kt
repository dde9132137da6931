/*
 * Renders a TV show's detail page from the view model's state, combined with the watchlist and
 * continue-watching flows, and hands playback back to the caller through onPlayEpisode. The screen
 * shows one of three bodies: a spinner while the show loads, an error message with a retry button,
 * or a scrolling list. That list holds a hero backdrop, an info panel, one card per episode of the
 * selected season, and a bottom spacer. Choosing a season goes through the view model, which
 * supplies state.episodes. Each episode card looks up its saved position in the continue-watching
 * list, and EpisodeRow turns that fraction into a Watched or percentage label.
 */
package com.example.movievault.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.example.movievault.data.api.TmdbClient
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.TvEpisode
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.WatchlistRepository
import com.example.movievault.ui.components.RatingBadge
import com.example.movievault.ui.components.AccentChip
import com.example.movievault.ui.components.CinematicScrim
import com.example.movievault.ui.components.GenreChip
import com.example.movievault.ui.components.YoutubeTrailerButton
import com.example.movievault.ui.theme.vaultBackground
import com.example.movievault.ui.theme.vaultPrimary
import com.example.movievault.ui.theme.vaultSurface
import com.example.movievault.util.openYoutubeTrailer

/**
 * Needs a view model plus both repositories. Only the view model decides what loads; the
 * repositories add saved and resume data on top, and the caller owns navigation through onBack and
 * onPlayEpisode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TvDetailScreen(
    viewModel: TvDetailViewModel,
    watchlist: WatchlistRepository,
    history: ContinueWatchingRepository,
    onBack: () -> Unit,
    onPlayEpisode: (tmdbId: Int, season: Int, episode: Int) -> Unit,
) {
    // collectAsStateWithLifecycle turns each flow into Compose state, so any new emission
    // recomposes this screen. savedItems only drives the My List label, while continueItems feeds
    // both the resume button and every episode's progress bar.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val savedItems by watchlist.items.collectAsStateWithLifecycle()
    val continueItems by history.items.collectAsStateWithLifecycle()
    // While show is null, the id filter below matches nothing, so lastWatchedEpisode stays null.
    val show = state.show
    // Most recently watched episode of this show, if any
    val lastWatchedEpisode = continueItems
        .filter { it.kind == MediaKind.TV && it.tmdbId == show?.id }
        .maxByOrNull { it.lastWatchedAt }

    // Keyed only on the show id, so this runs once per show. lastWatchedEpisode is taken from the
    // continue-watching list as it stands then. If that list changes later, the selected season is
    // not moved again.
    LaunchedEffect(show?.id) {
        // Opens the season chips on the season of the most recent saved entry. For example, if
        // S3·E5 was watched last, season 3 is selected. With no entry, the view model's own
        // selection stands.
        lastWatchedEpisode?.let { viewModel.onSeasonSelected(it.season) }
    }

    Box(modifier = Modifier.fillMaxSize().background(vaultBackground), contentAlignment = Alignment.TopStart) {
        // Branch order matters. Loading is checked first, so the spinner wins even if an error is
        // also set, and an error wins over a loaded show. When none of the three holds, the box
        // renders nothing.
        when {
            state.isLoadingShow -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = vaultPrimary)
            }
            state.errorMessage != null -> Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // state is a delegated local, so Kotlin cannot smart-cast state.errorMessage.
                // checkNotNull restates what the branch condition already proved.
                Text(checkNotNull(state.errorMessage))
                // This is the same viewModel.retry that the episodes error button calls below.
                IconButton(onClick = viewModel::retry) {
                    Icon(Icons.Default.Refresh, contentDescription = "Retry")
                }
            }
            // show is a plain local val, so it is smart-cast to non-null for everything in this
            // branch.
            show != null -> {
                val context = LocalContext.current
                val youtubeTrailerKey = state.youtubeTrailerKey
                // Seasons numbered 0 or below get no chip. For example, seasons 0, 1 and 2 produce
                // the chips S1 and S2.
                val seasons = show.seasons.filter { it.seasonNumber > 0 }
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item {
                        Box(Modifier.fillMaxWidth().height(300.dp)) {
                            // Prefers the backdrop with the backdrop base URL and falls back to
                            // the poster with the image base URL. When both paths are null, the
                            // model is null and no image is loaded.
                            AsyncImage(
                                model = show.backdropPath?.let { TmdbClient.BACKDROP_BASE_URL + it } ?: show.posterPath?.let { TmdbClient.IMAGE_BASE_URL + it },
                                contentDescription = show.name,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                            // Box stacks later children on top, so the scrim sits above the image
                            // and below the back button and title text.
                            CinematicScrim()
                            // statusBarsPadding keeps the button clear of the status bar. The
                            // translucent black container keeps the white arrow readable over
                            // bright backdrops.
                            IconButton(
                                onClick = onBack,
                                modifier = Modifier.statusBarsPadding().padding(8.dp),
                                colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black.copy(alpha = .45f), contentColor = Color.White),
                            ) {
                                Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                            }
                            Column(Modifier.align(Alignment.BottomStart).padding(20.dp)) {
                                Text(show.name, color = Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.displaySmall)
                                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    RatingBadge(show.voteAverage)
                                    // Keeps only the first four characters of the air date string.
                                    // When the date is null, no chip is shown.
                                    show.firstAirDate?.take(4)?.let { AccentChip(it) }
                                    AccentChip("${show.numberOfSeasons} seasons")
                                }
                            }
                        }
                    }

                    item {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                                .background(vaultSurface)
                                .padding(20.dp),
                        ) {
                            // Toggling only calls the repository. The label below switches once
                            // watchlist.items emits the updated list.
                            OutlinedButton(
                                onClick = { watchlist.toggle(show.id, show.name, show.posterPath, MediaKind.TV) },
                                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                            ) {
                                // Matches on both id and kind, so a movie entry with the same
                                // numeric id does not mark this show as saved.
                                Text(
                                    if (savedItems.any { it.tmdbId == show.id && it.kind == MediaKind.TV }) {
                                        "Saved to My List"
                                    } else {
                                        "+ My List"
                                    }
                                )
                            }
                            if (show.genres.isNotEmpty()) {
                                Text("Genres", style = MaterialTheme.typography.titleMedium)
                                Row(
                                    Modifier.padding(top = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // At most four genre chips are shown, however many genres the
                                    // show has.
                                    show.genres.take(4).forEach { genre -> GenreChip(genre.name) }
                                }
                                Spacer(Modifier.height(16.dp))
                            }
                            Text("Overview", style = MaterialTheme.typography.titleMedium)
                            Text(
                                show.overview.ifBlank { "No overview available." },
                                modifier = Modifier.padding(top = 8.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            // The trailer button appears only for a non-null, non-blank key. It
                            // opens the trailer through the context captured at the start of this
                            // branch.
                            youtubeTrailerKey
                                ?.takeIf { it.isNotBlank() }
                                ?.let { trailerKey ->
                                    YoutubeTrailerButton(
                                        onClick = { context.openYoutubeTrailer(trailerKey) },
                                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                                    )
                                }
                                Spacer(Modifier.height(20.dp))
                                // Uses the same entry that seeded the season selection. It plays
                                // that exact season and episode even when the user has switched to
                                // another season chip.
                                lastWatchedEpisode?.let { continueEpisode ->
                                    Button(
                                        onClick = { onPlayEpisode(show.id, continueEpisode.season, continueEpisode.episode) },
                                    ) {
                                        Text("Resume S${continueEpisode.season} · E${continueEpisode.episode}")
                                    }
                                }
                            Text("Seasons", style = MaterialTheme.typography.titleMedium)
                            LazyRow(
                                Modifier.padding(top = 8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Each chip compares its number with state.selectedSeason for its
                                // selected look, bold label and border. A tap only asks the view
                                // model to select that season.
                                val seasonNumbers = seasons.map { it.seasonNumber }
                                items(seasonNumbers) { number ->
                                    FilterChip(
                                        selected = state.selectedSeason == number,
                                        onClick = { viewModel.onSeasonSelected(number) },
                                        label = {
                                            Text(
                                                "S$number",
                                                fontWeight = if (state.selectedSeason == number) FontWeight.Bold else FontWeight.Normal,
                                            )
                                        },
                                        colors = FilterChipDefaults.filterChipColors(
                                            selectedContainerColor = vaultPrimary,
                                            selectedLabelColor = vaultBackground,
                                            containerColor = vaultSurface,
                                        ),
                                        border = FilterChipDefaults.filterChipBorder(
                                            enabled = true,
                                            selected = state.selectedSeason == number,
                                            borderColor = Color.White.copy(alpha = 0.1f),
                                            selectedBorderColor = vaultPrimary,
                                        ),
                                    )
                                }
                            }
                            Spacer(Modifier.height(12.dp))
                            // The episodes error shows inline as a tappable retry, so the show
                            // details stay visible. The full-screen error branch is used only for
                            // the show itself.
                            state.episodesError?.let { error ->
                                TextButton(onClick = viewModel::retry) { Text(error) }
                            }
                            // This spinner sits under the chips. The episode items below still
                            // render whatever state.episodes currently holds.
                            if (state.isLoadingEpisodes) {
                                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(color = vaultPrimary)
                                }
                            }
                        }
                    }

                    // Keying by episode id lets Compose keep each row's identity when the episode
                    // list changes.
                    items(state.episodes, key = { it.id }) { episode ->
                        val progress = continueItems.find {
                            // The saved entry must match kind, show, season and episode. With no
                            // match, progress is null and the row shows no progress label.
                            it.kind == MediaKind.TV && it.tmdbId == show.id && it.season == episode.seasonNumber && it.episode == episode.episodeNumber
                        }
                        // Progress is positionSeconds divided by durationSeconds, clamped to 0.04..0.96.
                        // For example, 1,800 of 3,600 s gives 0.5. Duration is floored at 1 s,
                        // so a zero duration cannot divide by zero. The lower clamp means any
                        // saved entry, even at position 0, shows as at least 4%. Anything at 0.95
                        // or above shows as watched.
                        EpisodeRow(
                            episode = episode,
                            progress = progress?.positionSeconds?.div(progress.durationSeconds.coerceAtLeast(1.0))?.toFloat()?.coerceIn(.04f, .96f),
                            onPlay = { onPlayEpisode(show.id, episode.seasonNumber, episode.episodeNumber) },
                        )
                    }

                    // Bottom padding so the last episode card does not end flush with the list
                    // edge.
                    item {
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }
        }
    }
}

/**
 * Draws one episode as a tappable card with a still image, an optional progress label, the title,
 * a two-line description and a play icon. progress is expected as a 0..1 fraction, or null when
 * there is nothing saved.
 */
@Composable
private fun EpisodeRow(
    episode: TvEpisode,
    progress: Float?,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole card is the tap target for playing, so the play icon needs no click handler of its
    // own.
    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onPlay),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = vaultBackground),
    ) {
        // The text column takes weight 1f, so it fills the width left between the fixed 96 by 64
        // dp still and the icon.
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A null stillPath gives a null model, leaving the clipped image area empty.
            AsyncImage(
                model = episode.stillPath?.let { TmdbClient.IMAGE_BASE_URL + it },
                contentDescription = episode.name,
                modifier = Modifier
                    .width(96.dp)
                    .height(64.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                // Because the caller clamps saved progress to 0.04..0.96, any saved entry passes
                // the greater-than-zero check. Values of 0.95 and up read "Watched", and lower
                // values show a truncated percentage. For example, 0.5 gives "Continue · 50%" and
                // 0.337 gives "Continue · 33%".
                if (progress != null && progress > 0f) {
                    Text(
                        if (progress >= .95f) "Watched" else "Continue · ${(progress * 100).toInt()}%",
                        color = vaultPrimary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // The episode number comes first, and the name is cut to one line with an
                // ellipsis.
                Text("E${episode.episodeNumber} · ${episode.name}", maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                // A blank overview falls back to "No description.", limited to two lines.
                Text(episode.overview.ifBlank { "No description." }, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall)
            }
            // The icon only signals the action; the card's clickable runs onPlay.
            Icon(Icons.Default.PlayArrow, "Play", tint = vaultPrimary)
        }
    }
}
