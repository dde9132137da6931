/*
 * Loads movie lists for the browse screen and publishes them as one immutable state flow.
 * Construction starts a trending load. selectGenre and refresh route to either the trending loader
 * or the genre loader, depending on whether a genre id is present. Both loaders share loadJob and
 * cancel the previous request before launching a new one. Each load first marks the state as
 * loading and clears the error, then writes either the list or a failure message.
 */
package com.example.movievault.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.home.HomeGenre
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MoviesBrowseViewModel(private val repository: MovieRepository) : ViewModel() {
    /**
     * Starts loading because init calls loadTrending at once, so the first state already reports
     * loading.
     */
    private val _uiState = MutableStateFlow(MoviesBrowseUiState(isLoading = true))
    val uiState: StateFlow<MoviesBrowseUiState> = _uiState.asStateFlow()

    /**
     * Tracks the in-flight load; both loaders cancel it first, so a superseded request is stopped
     * before the next one starts.
     */
    private var loadJob: Job? = null

    init {
        loadTrending()
    }

    fun selectGenre(genre: HomeGenre?) {
        // A null genre means the unfiltered trending list; otherwise the genre's id drives the
        // request.
        if (genre == null) loadTrending() else loadGenre(genre.id)
    }

    fun refresh() {
        // Repeats whichever load last set selectedGenreId: for example, 28 reloads that genre's
        // movies, while null reloads trending.
        val gid = _uiState.value.selectedGenreId
        if (gid == null) loadTrending() else loadGenre(gid)
    }

    private fun loadTrending() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clearing selectedGenreId here keeps refresh on the trending path; the previous
            // movies stay visible until the result arrives.
            _uiState.update { it.copy(isLoading = true, errorMessage = null, selectedGenreId = null) }
            repository.getTrendingMovies()
                .onSuccess { list ->
                    _uiState.update { it.copy(isLoading = false, movies = list) }
                }
                .onFailure { e ->
                    _uiState.update {
                        // On failure the old movies are dropped, so the error is shown.
                        it.copy(
                            isLoading = false,
                            movies = emptyList(),
                            errorMessage = e.message ?: "Failed to load movies",
                        )
                    }
                }
        }
    }

    private fun loadGenre(genreId: Int) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update {
                // Storing the id before the request lets refresh repeat this genre even when the
                // request fails.
                it.copy(isLoading = true, errorMessage = null, selectedGenreId = genreId)
            }
            repository.getMoviesByGenre(genreId)
                .onSuccess { list ->
                    _uiState.update { it.copy(isLoading = false, movies = list) }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            movies = emptyList(),
                            errorMessage = e.message ?: "Failed to load movies",
                        )
                    }
                }
        }
    }

    /**
     * Supplies the repository to the ViewModel's constructor, which the default no-argument
     * creation could not do.
     */
    class Factory(private val repository: MovieRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only a request for MoviesBrowseViewModel or one of its supertypes succeeds; any
            // other class throws.
            if (modelClass.isAssignableFrom(MoviesBrowseViewModel::class.java)) {
                return MoviesBrowseViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
