package com.example.movievault.ui.tv

import com.example.movievault.data.model.TvEpisode
import com.example.movievault.data.model.TvShowDetail

/**
 * Defaults describe the state before any data arrives: no show, show loading already true, season
 * 1, no episodes. Show and episode errors are held separately.
 */
data class TvDetailUiState(
    val show: TvShowDetail? = null,
    val youtubeTrailerKey: String? = null,
    val selectedSeason: Int = 1,
    val episodes: List<TvEpisode> = emptyList(),
    val isLoadingShow: Boolean = true,
    val isLoadingEpisodes: Boolean = false,
    val errorMessage: String? = null,
    val episodesError: String? = null
)
