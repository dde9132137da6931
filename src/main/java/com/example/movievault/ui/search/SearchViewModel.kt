package com.example.movievault.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repository: MovieRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    // Jobs kept separate so a new discovery load or a new keystroke cancels
    // the previous in-flight request instead of racing it.
    private var discoveryJob: Job? = null
    private var searchJob: Job? = null

    init {
        loadDiscovery()
    }

    /**
     * Loads the default state. Discovery movies and series are independent
     * requests, so they run in parallel and one failing doesn't blank
     * out the other.
     */
    fun loadDiscovery() {
        discoveryJob?.cancel()
        discoveryJob = viewModelScope.launch {
            _uiState.update { it.copy(isDiscoveryLoading = true, discoveryError = false) }

            coroutineScope {
                launch {
                    val movies = repository.getTrendingMovies()
                    // Skips the state write if a newer loadDiscovery cancelled this job while the
                    // request was returning.
                    ensureActive()
                    _uiState.update {
                        it.copy(
                            discoveryMovies = movies.getOrNull() ?: it.discoveryMovies,
                            discoveryError = it.discoveryError || movies.isFailure
                        )
                    }
                }
                launch {
                    val shows = repository.getTrendingTvShows()
                    ensureActive()
                    _uiState.update {
                        it.copy(
                            discoveryShows = shows.getOrNull() ?: it.discoveryShows,
                            discoveryError = it.discoveryError || shows.isFailure
                        )
                    }
                }
            }

            // Reached only after both children finish, because coroutineScope waits for them. A
            // cancelled load never gets here.
            _uiState.update { it.copy(isDiscoveryLoading = false) }
        }
    }

    /** Debounced so a fast typist doesn't fire one request per keystroke. */
    fun onQueryChange(query: String) {
        // An unchanged query returns early, so the debounce isn't restarted and the current
        // results aren't cleared.
        if (query == _uiState.value.query) return

        // Clear stale result lists immediately so the screen never shows
        // results that no longer match the text in the field.
        _uiState.update {
            it.copy(
                query = query,
                movies = emptyList(),
                shows = emptyList(),
                isLoading = query.isNotBlank(),
                errorMessage = null
            )
        }

        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            // Trimmed here only. "dune " still counts as a new query above, but it searches the
            // same text as "dune".
            runSearch(query.trim())
        }
    }

    fun onFilterChange(filter: SearchFilter) {
        // Doesn't rerun the search, since both result lists are already held.
        _uiState.update { it.copy(filter = filter) }
    }

    /** Skips the debounce and searches immediately. */
    fun submit() {
        searchJob?.cancel()
        // Cancelling the pending debounced job means only one search runs for this query.
        searchJob = viewModelScope.launch { runSearch(_uiState.value.query.trim()) }
    }

    private suspend fun runSearch(query: String) {
        if (query.isBlank()) {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    movies = emptyList(),
                    shows = emptyList()
                )
            }
            return
        }

        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        var moviesFailed = false
        var showsFailed = false

        // Both searches run in parallel; the scope returns once both finish.
        coroutineScope {
            launch {
                val result = repository.searchMovies(query)
                ensureActive()
                moviesFailed = result.isFailure
                // On failure this list becomes empty, unlike discovery, which keeps the old one.
                _uiState.update { it.copy(movies = result.getOrNull() ?: emptyList()) }
            }
            launch {
                val result = repository.searchTvShows(query)
                ensureActive()
                showsFailed = result.isFailure
                _uiState.update { it.copy(shows = result.getOrNull() ?: emptyList()) }
            }
        }

        // A search cancelled by a newer keystroke must not clear isLoading or set an error over
        // the newer search.
        currentCoroutineContext().ensureActive()
        _uiState.update {
            it.copy(
                isLoading = false,
                errorMessage = when {
                    moviesFailed && showsFailed ->
                        "Search couldn't load. Check your connection and retry."
                    moviesFailed ->
                        "Movie results couldn't load. Retry to include them."
                    showsFailed ->
                        "Series results couldn't load. Retry to include them."
                    else -> null
                }
            )
        }
    }

    class Factory(private val repository: MovieRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
                return SearchViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    private companion object {
        /**
         * Each keystroke within 350 ms restarts the timer. Typing "dune" at 100 ms per key sends
         * one request, 350 ms after the "e".
         */
        const val SEARCH_DEBOUNCE_MS = 350L
    }
}
