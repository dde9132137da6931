package com.example.movievault.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.player.PlayerScreen

@Composable
private fun VaultPlayerRoute(
    media: StreamMedia,
    repository: MovieRepository,
    history: ContinueWatchingRepository,
    navController: NavHostController
) {
    // Read once per media, so progress saved during playback does not move the start position
    // while the player is shown.
    val lastPlacement = remember(media) { history.find(media) }
    val historyItems by history.items.collectAsStateWithLifecycle()
    // TMDB IDs are not unique across movies and TV, so the kind must match too;
    // for TV the exact season and episode must match.
    val playerHistoryItem = historyItems.firstOrNull { item ->
        item.kind == media.kind &&
            item.tmdbId == media.tmdbId &&
            (media.kind == MediaKind.MOVIE ||
                (item.season == media.season && item.episode == media.episode))
    }
    val playerPosterPath = playerHistoryItem?.posterPath
    val playerLabel = playerHistoryItem?.let { item ->
        listOfNotNull(item.title, item.subtitle()).joinToString(" · ")
    } ?: "Your video"
    // Keyed on media so a next episode found for the previous item is cleared as soon as the media
    // changes.
    var nextEpisode by remember(media) { mutableStateOf<StreamMedia?>(null) }
    // Find the next episode: later in the current season, else the first episode of the next non-empty season.
    LaunchedEffect(media) {
        if (media.kind == MediaKind.TV) {
            // A failed lookup counts as an empty season, so the search moves on to later seasons.
            val currentSeason = repository.getTvSeasonEpisodes(media.tmdbId, media.season)
                .getOrNull()
                .orEmpty()
            // Uses the smallest higher number instead of assuming the list is in order. For
            // example, after S2 E5 with episodes 6 and 7 listed, this picks E6.
            val nextInSeason = currentSeason
                .filter { it.episodeNumber > media.episode }
                .minByOrNull { it.episodeNumber }
            if (nextInSeason != null) {
                nextEpisode = media.copy(episode = nextInSeason.episodeNumber)
            } else {
                val showInfo = repository.getTvShowDetails(media.tmdbId).getOrNull()
                val nextSeasonInfo = showInfo
                    ?.seasons
                    ?.filter { it.seasonNumber > media.season && it.episodeCount > 0 }
                    ?.minByOrNull { it.seasonNumber }
                nextEpisode = if (nextSeasonInfo == null) {
                    null
                } else {
                    val firstNextEpisode = repository
                        .getTvSeasonEpisodes(media.tmdbId, nextSeasonInfo.seasonNumber)
                        .getOrNull()
                        .orEmpty()
                        .minByOrNull { it.episodeNumber }
                    // Stays null when the next season's episode list fails or comes back empty,
                    // which hides the next-episode action.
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

    PlayerScreen(
        media = media,
        onBack = { navController.navigateBack() },
        mediaTitle = playerLabel,
        mediaPosterPath = playerPosterPath,
        initialPositionSeconds = lastPlacement?.positionSeconds ?: 0.0,
        initialDurationSeconds = lastPlacement?.durationSeconds ?: 0.0,
        onPlaybackProgress = { position, duration, forceSave ->
            history.saveProgress(
                media = media,
                positionSeconds = position,
                durationSeconds = duration,
                force = forceSave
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
                repository = repository,
                0f
            )
        },
        onForgetPlayback = {
            history.forgetRecentPlayback()
        }
    )
}

private fun NavHostController.openNextEpisode(target: StreamMedia) {
    navigate(
        MovieScreen.player(
            kind = target.kind,
            tmdbId = target.tmdbId,
            season = target.season,
            episode = target.episode
        )
    ) {
        // Removing the current player entry before opening the next one means Back leaves the
        // player instead of stepping through earlier episodes, and playing in sequence never
        // stacks up player screens.
        popUpTo(MovieScreen.Player.route) { inclusive = true }
        launchSingleTop = true
    }
}
