/*
 * Holds the screen state for one TV series. It loads the series details and trailer key together,
 * then loads the episodes of the selected season. All state lives in one StateFlow that each load
 * changes through copy, so fields set by one load survive the others. A successful show load picks
 * the first season and starts its episode load; season changes and episode retries use the same
 * episode loader, which cancels any earlier request first.
 */
package com.example.movievault.ui.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TvDetailViewModel(
    private val seriesId: Int,
    private val repository: MovieRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(TvDetailUiState())
    val uiState: StateFlow<TvDetailUiState> = _uiState.asStateFlow()

    /**
     * Tracks only the latest episode load, so the next call to loadEpisodes can cancel it.
     */
    private var episodesJob: Job? = null

    init {
        loadShow()
    }

    fun retry() {
        loadShow()
    }

    fun retryEpisodes() {
        loadEpisodes(_uiState.value.selectedSeason)
    }

    fun onSeasonSelected(season: Int) {
        // Picking the season already shown is ignored, so the same episodes are not fetched again.
        if (season == _uiState.value.selectedSeason) return

        _uiState.update { it.copy(selectedSeason = season) }

        loadEpisodes(season)
    }

    private fun loadShow() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoadingShow = true,
                    errorMessage = null
                )
            }

            // Waits for both parallel requests before going on; a failed trailer lookup turns into
            // a null key, so only the detail result decides between success and error.
            coroutineScope {
                val detailJob = async { repository.getTvShowDetails(seriesId) }
                val trailerJob = async { repository.getTvYoutubeTrailerKey(seriesId) }

                val detailResult = detailJob.await()
                val trailerKey = trailerJob.await().getOrNull()

                detailResult.fold(
                    onSuccess = { detail ->
                        val seasons = detail.seasons
                            .filter { it.seasonNumber > 0 }
                            .map { it.seasonNumber }

                        // Lowest season number above zero, or 1 when there is none
                        val firstSeason = seasons.minOrNull() ?: 1

                        _uiState.update {
                            // Seasons numbered 0, 2 and 3 make this 2, and a show listing only
                            // season 0 gets 1.
                            it.copy(
                                show = detail,
                                youtubeTrailerKey = trailerKey,
                                selectedSeason = firstSeason,
                                isLoadingShow = false
                            )
                        }

                        loadEpisodes(firstSeason)
                    },
                    onFailure = { error ->
                        _uiState.update {
                            it.copy(
                                isLoadingShow = false,
                                errorMessage = error.message ?: "Failed to load show"
                            )
                        }
                    }
                )
            }
        }
    }

    private fun loadEpisodes(season: Int) {
        // A newer season request replaces any one still running
        episodesJob?.cancel()

        episodesJob = viewModelScope.launch {
            // Episodes are cleared when a load starts, so another season's list never shows while
            // this one loads.
            _uiState.update {
                it.copy(
                    episodes = emptyList(),
                    isLoadingEpisodes = true,
                    episodesError = null
                )
            }

            // If a newer season replaced this job while the request ran, ensureActive throws, so a
            // stale list is never written over the current season.
            repository.getTvSeasonEpisodes(seriesId, season)
                .onSuccess { episodes ->
                    ensureActive()

                    _uiState.update {
                        it.copy(
                            episodes = episodes,
                            isLoadingEpisodes = false
                        )
                    }
                }
                .onFailure {
                    _uiState.update {
                        it.copy(
                            episodes = emptyList(),
                            isLoadingEpisodes = false,
                            episodesError = "Episodes could not load. Tap to retry."
                        )
                    }
                }
        }
    }

    class Factory(
        private val seriesId: Int,
        private val repository: MovieRepository
    ) : ViewModelProvider.Factory {

        /**
         * The cast below is unchecked because T is erased at runtime; the class check before it
         * keeps the cast sound.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts a request for TvDetailViewModel or any of its supertypes; any other class
            // throws.
            if (modelClass.isAssignableFrom(TvDetailViewModel::class.java)) {
                return TvDetailViewModel(
                    seriesId = seriesId,
                    repository = repository
                ) as T
            }

            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
