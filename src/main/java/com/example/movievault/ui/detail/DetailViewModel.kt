/*
 * Loads one movie's details, trailer key, cast and similar movies for a fixed movieId and
 * publishes them as one DetailUiState flow. Loading starts in init and again on each retry. Each
 * load cancels the job before it, so only the latest run goes on to write state. Factory builds
 * the view model with its movie id and repository, because the default factory can't pass
 * constructor arguments.
 */
package com.example.movievault.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DetailViewModel(
    private val movieId: Int,
    private val repository: MovieRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(DetailUiState())
    val uiState: StateFlow<DetailUiState> = _uiState.asStateFlow()

    /**
     * Holds the running load so the next load can cancel it; it is null until the first load.
     */
    private var loadJob: Job? = null

    init {
        load()
    }

    fun retry() {
        load()
    }

    private fun load() {
        // Cancelling first keeps a slow earlier load from overwriting what a retry produces.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Only isLoading and errorMessage change here; a previously loaded movie, cast and
            // related list stay in state while the spinner shows.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // All four requests run at once; only a details failure is an error, the others
            // just stay empty.
            val details = async { repository.getMovieDetails(movieId) }
            val trailer = async { repository.getMovieYoutubeTrailerKey(movieId) }
            val cast = async { repository.getMovieCast(movieId) }
            val related = async { repository.getSimilarMovies(movieId) }

            // Details are awaited first, and the other three results are awaited only on success;
            // a side request that fails does not fail the load.
            details.await().fold(
                onSuccess = { movie ->
                    _uiState.update {
                        it.copy(
                            movie = movie,
                            youtubeTrailerKey = trailer.await().getOrNull(),
                            cast = cast.await().getOrNull().orEmpty(),
                            relatedMovies = related.await().getOrNull().orEmpty(),
                            isLoading = false
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        // A failure with no message still gets text, so errorMessage is non-null
                        // after any failure and the error branch shows.
                        it.copy(isLoading = false, errorMessage = error.message ?: "Failed to load movie")
                    }
                }
            )
        }
    }

    class Factory(
        private val movieId: Int,
        private val repository: MovieRepository
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts a request for DetailViewModel or any of its supertypes; any
            // other class throws.
            if (modelClass.isAssignableFrom(DetailViewModel::class.java)) {
                return DetailViewModel(movieId, repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
