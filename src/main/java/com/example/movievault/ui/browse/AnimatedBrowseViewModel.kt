/*
 * Loads one of four animation catalogs from MovieRepository and exposes the result as a single UI
 * state flow. Each call to select cancels the load still running, clears both lists and sets
 * loading. It then fills either movies or shows, or sets an error message. The init block starts
 * with the Movies catalog, refresh reruns the current selection, and Factory builds the view model
 * for ViewModelProvider.
 */
package com.example.movievault.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AnimatedBrowseViewModel(
    private val repository: MovieRepository,
) : ViewModel() {
    /**
     * Starts with isLoading true, so the screen shows loading before the init load has even
     * updated the state.
     */
    private val _uiState = MutableStateFlow(AnimatedBrowseUiState(isLoading = true))
    val uiState: StateFlow<AnimatedBrowseUiState> = _uiState.asStateFlow()

    /**
     * Holds the running load so that a newer selection can cancel it. Without this, a slow earlier
     * request could finish last and overwrite the newer catalog's lists.
     */
    private var loadJob: Job? = null

    init {
        select(AnimatedCatalog.Movies)
    }

    fun select(catalog: AnimatedCatalog) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Both lists are cleared so the previous catalog's items do not show under the new
            // selection while it loads.
            _uiState.update {
                it.copy(
                    selected = catalog,
                    movies = emptyList(),
                    shows = emptyList(),
                    isLoading = true,
                    errorMessage = null,
                )
            }

            when (catalog) {
                // Each branch writes only the list for its own kind, and the other list stays
                // empty from the reset above.
                AnimatedCatalog.Movies -> repository.getMoviesByGenre(ANIMATION_GENRE_ID)
                    .onSuccess { movies ->
                        _uiState.update { it.copy(isLoading = false, movies = movies) }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            // error.message can be null, so a fixed text is used in that case. For
                            // example, a failure with no message shows "Failed to load movies".
                            it.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Failed to load movies",
                            )
                        }
                    }
                AnimatedCatalog.AnimeMovies -> repository.getAnimeMovies()
                    .onSuccess { movies ->
                        _uiState.update { it.copy(isLoading = false, movies = movies) }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Failed to load movies",
                            )
                        }
                    }
                AnimatedCatalog.Series -> repository.getTvShowsByGenre(ANIMATION_GENRE_ID)
                    .onSuccess { shows ->
                        _uiState.update { it.copy(isLoading = false, shows = shows) }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            // Series failures fall back to "Failed to load series" when the error
                            // has no message.
                            it.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Failed to load series",
                            )
                        }
                    }
                AnimatedCatalog.AnimeSeries -> repository.getAnimeTvShows()
                    .onSuccess { shows ->
                        _uiState.update { it.copy(isLoading = false, shows = shows) }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Failed to load series",
                            )
                        }
                    }
            }
        }
    }

    fun refresh() {
        // Goes through select, so a refresh also cancels any load in flight and clears the lists
        // first.
        select(_uiState.value.selected)
    }

    private companion object {
        /**
         * Genre id passed to both the Movies and the Series genre queries.
         */
        const val ANIMATION_GENRE_ID = 16
    }

    class Factory(
        private val repository: MovieRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts the requested class only if AnimatedBrowseViewModel can be assigned to it.
            // Any other ViewModel type throws IllegalArgumentException.
            if (modelClass.isAssignableFrom(AnimatedBrowseViewModel::class.java)) {
                return AnimatedBrowseViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
