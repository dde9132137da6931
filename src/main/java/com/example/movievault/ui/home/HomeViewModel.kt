/*
 * Drives the home screen by exposing one HomeUiState flow, filled either by a browse load or by a
 * debounced search, alongside a pass-through flow of continue-watching items. A browse load gets
 * trending titles, popular titles and per-genre movie and TV rows. A search load gets matching
 * movies and TV shows. Every load runs as browseJob, and starting a new one cancels the previous
 * one, so only the latest query writes results. Browse requests run in parallel under a shared
 * concurrency cap, and partial state is published as each part is awaited in a fixed order. A
 * nested Factory builds the model from its two repositories.
 */
package com.example.movievault.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.repository.ContinueWatchingRepository
import com.example.movievault.data.repository.MovieRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class HomeViewModel(
    private val repository: MovieRepository,
    private val continueWatchingRepository: ContinueWatchingRepository
) : ViewModel() {

    /**
     * Starts with isLoading true, so the first collected state shows loading before the load
     * started in init has written anything.
     */
    private val _uiState = MutableStateFlow(HomeUiState(isLoading = true))
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    val continueWatchingItems: StateFlow<List<ContinueWatchingItem>> =
        continueWatchingRepository.items

    /**
     * searchJob covers only the debounce wait. Once the delay passes it calls loadContent, and the
     * fetch itself then lives in browseJob.
     */
    private var searchJob: Job? = null
    private var browseJob: Job? = null

    init {
        continueWatchingRepository.refresh()
        loadContent()
    }

    /**
     * The query is stored at once so the text field reflects each keystroke. A search runs only if
     * no newer keystroke arrives within 350 ms. For example, typing "a" then "b" 100 ms apart
     * cancels the "a" job, and only "ab" is loaded 350 ms after the last key.
     */
    fun onSearchQueryChange(query: String) {
        _uiState.update {
            it.copy(
                searchQuery = query
            )
        }

        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Debounce typing before searching.
            delay(350L)
            loadContent(query = query)
        }
    }

    /**
     * The home cache is cleared first so the following load fetches fresh data. The current query
     * is passed so an active search is re-run rather than replaced by browse content.
     */
    fun refresh() {
        repository.clearHomeCache()
        continueWatchingRepository.refresh()
        loadContent(query = _uiState.value.searchQuery)
    }

    /**
     * The default reads the query at call time. A blank query, meaning empty or whitespace only,
     * selects browse mode.
     */
    private fun loadContent(query: String = _uiState.value.searchQuery) {
        browseJob?.cancel()
        browseJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null
                )
            }

            if (query.isBlank()) {
                loadBrowseHome()
            } else {
                loadSearchResults(query)
            }
        }
    }

    private suspend fun loadBrowseHome() = coroutineScope {
        // One semaphore is created per load and shared by the trending, popular and every genre
        // request, so at most 4 repository calls from this load are in flight at once.
        val requestLimiter = Semaphore(MAX_PARALLEL_GENRE_REQUESTS)

        // A failed result becomes an empty list, so a single failing source does not abort the
        // whole load.
        val trendingMoviesDeferred = async {
            requestLimiter.withPermit {
                repository.getTrendingMovies().getOrNull().orEmpty()
            }
        }

        val popularMoviesDeferred = async {
            requestLimiter.withPermit {
                repository.getPopularMovies().getOrNull().orEmpty()
            }
        }

        // Inner asyncs run one request per genre. A genre whose request fails or returns no movies
        // yields null and is dropped. Surviving rows are then sorted by their genre's position in
        // HomeGenres.movies.
        val movieRowsDeferred = async {
            HomeGenres.movies
                .map { genre ->
                    async {
                        requestLimiter.withPermit {
                            repository.getMoviesByGenre(genre.id)
                                .getOrNull()
                                ?.takeIf { it.isNotEmpty() }
                                ?.let { movies ->
                                    MovieGenreRow(
                                        genreName = genre.name,
                                        movies = movies
                                    )
                                }
                        }
                    }
                }
                .awaitAll()
                .filterNotNull()
                .let { orderMovieRows(it) }
        }

        val tvRowsDeferred = async {
            HomeGenres.tvShows
                .map { genre ->
                    async {
                        requestLimiter.withPermit {
                            repository.getTvShowsByGenre(genre.id)
                                .getOrNull()
                                ?.takeIf { it.isNotEmpty() }
                                ?.let { shows ->
                                    TvGenreRow(
                                        genreName = genre.name,
                                        shows = shows
                                    )
                                }
                        }
                    }
                }
                .awaitAll()
                .filterNotNull()
                .let { orderTvRows(it) }
        }

        // Results are awaited in a fixed order: trending, popular, movie rows, then TV rows. Each
        // part is published only after the ones before it, even if it finished earlier. Loading
        // stays on while trending is empty.
        val trendingMovies = trendingMoviesDeferred.await()
        val featuredPick = buildFeaturedMovies(trending = trendingMovies)
        _uiState.update {
            it.copy(
                featuredMovies = featuredPick.movies,
                featuredGenreLabels = featuredPick.genreLabels,
                trendingMovies = trendingMovies,
                isLoading = trendingMovies.isEmpty()
            )
        }

        // Loading stays on only if both trending and popular came back empty.
        val popularMovies = popularMoviesDeferred.await()
        _uiState.update {
            it.copy(
                popularMovies = popularMovies,
                isLoading = trendingMovies.isEmpty() && popularMovies.isEmpty()
            )
        }

        // Loading is switched off once movie rows arrive, whatever they contain.
        val movieRows = movieRowsDeferred.await()
        _uiState.update {
            it.copy(
                movieGenreRows = movieRows,
                isLoading = false
            )
        }

        val tvRows = tvRowsDeferred.await()
        // The error message is set only when all four sources are empty. If any source returned
        // data, failures elsewhere show no error.
        val hasContent =
            movieRows.isNotEmpty() ||
                tvRows.isNotEmpty() ||
                trendingMovies.isNotEmpty() ||
                popularMovies.isNotEmpty()

        // Clearing the search lists here drops results from an earlier search when the query
        // returns to blank.
        _uiState.update {
            it.copy(
                tvGenreRows = tvRows,
                searchMovies = emptyList(),
                searchTvShows = emptyList(),
                isLoading = false,
                errorMessage = if (!hasContent) "Content could not load. Check your connection and retry." else null
            )
        }
    }

    /**
     * Both searches run concurrently. An error is shown only if both fail, using the movie
     * failure's message first, then the TV failure's, then a fixed text. All browse lists are
     * emptied so only search results remain.
     */
    private suspend fun loadSearchResults(query: String) = coroutineScope {
        val moviesDeferred = async {
            repository.searchMovies(query)
        }

        val tvShowsDeferred = async {
            repository.searchTvShows(query)
        }

        val moviesResult = moviesDeferred.await()
        val tvShowsResult = tvShowsDeferred.await()
        val movies = moviesResult.getOrNull().orEmpty()
        val tvShows = tvShowsResult.getOrNull().orEmpty()

        _uiState.update {
            it.copy(
                searchMovies = movies,
                searchTvShows = tvShows,
                movieGenreRows = emptyList(),
                tvGenreRows = emptyList(),
                featuredMovies = emptyList(),
                trendingMovies = emptyList(),
                popularMovies = emptyList(),
                isLoading = false,
                errorMessage = if (moviesResult.isFailure && tvShowsResult.isFailure) {
                    moviesResult.exceptionOrNull()?.message
                        ?: tvShowsResult.exceptionOrNull()?.message
                        ?: "Failed to load content"
                } else {
                    null
                }
            )
        }
    }

    class Factory(
        private val repository: MovieRepository,
        private val continueWatchingRepository: ContinueWatchingRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast below is unchecked, but this check ensures it is reached only for
            // HomeViewModel or a supertype of it.
            if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
                return HomeViewModel(
                    repository = repository,
                    continueWatchingRepository = continueWatchingRepository
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    private companion object {
        const val MAX_PARALLEL_GENRE_REQUESTS = 4
        const val FEATURED_CAROUSEL_SIZE = 8

        data class FeaturedPick(
            val movies: List<MovieSummary>,
            val genreLabels: Map<Int, String>
        )

        /** Trending titles, those with backdrops first, for the featured carousel. */
        fun buildFeaturedMovies(trending: List<MovieSummary>): FeaturedPick {
            /**
             * Sorting by a Boolean descending puts titles with a non-blank backdrop first. The
             * sort is stable, so trending order is kept within each group. distinctBy keeps the
             * first copy of each id, and take caps the list at 8. For example, 10 trending titles
             * with 7 backdrops give those 7 plus the first title without a backdrop.
             */
            val featured = trending
                .sortedByDescending { !it.backdropPath.isNullOrBlank() }
                .distinctBy { it.id }
                .take(FEATURED_CAROUSEL_SIZE)

            /**
             * Each featured title gets the same "Trending" label, keyed by its id.
             */
            val labels = featured.associate { movie -> movie.id to "Trending" }
            return FeaturedPick(movies = featured, genreLabels = labels)
        }

        fun orderMovieRows(rows: List<MovieGenreRow>): List<MovieGenreRow> {
            val order = HomeGenres.movies.map { it.name }
            // indexOf returns -1 for a genre name missing from HomeGenres, so such a row would
            // sort before all listed genres.
            return rows.sortedBy { order.indexOf(it.genreName) }
        }

        fun orderTvRows(rows: List<TvGenreRow>): List<TvGenreRow> {
            val order = HomeGenres.tvShows.map { it.name }
            return rows.sortedBy { order.indexOf(it.genreName) }
        }
    }
}
