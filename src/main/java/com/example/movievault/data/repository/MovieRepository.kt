/*
 * Fetches movies, TV shows and collections from the TMDB API and returns each result as a Result
 * instead of throwing. Every public method first checks the API key, then calls TmdbApi, and
 * failures become Result.failure through runCatchingCancellable, while coroutine cancellation
 * still propagates. List endpoints go through fetchMoviePages or fetchTvPages, which page through
 * results and merge them by id. Genre rows, anime rows, featured collections and collection
 * details are kept in in-memory caches until clearHomeCache empties them.
 */
package com.example.movievault.data.repository

import com.example.movievault.data.api.TmdbApi
import com.example.movievault.data.api.TmdbClient
import com.example.movievault.data.model.CastMember
import com.example.movievault.data.model.CollectionDetail
import com.example.movievault.data.model.CollectionSummary
import com.example.movievault.data.model.MovieDetail
import com.example.movievault.data.model.MovieListResponse
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvEpisode
import com.example.movievault.data.model.TvListResponse
import com.example.movievault.data.model.TvShowDetail
import com.example.movievault.data.model.TvShowSummary
import com.example.movievault.data.model.toCollectionSummary
import com.example.movievault.data.model.youtubeTrailerKey
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * All data comes from live TMDB API calls (no dummy/mock data).
 */
class MovieRepository(
    internal val api: TmdbApi = TmdbClient.api,
    internal val apiKey: String = "YOUR_TMDB_API_KEY",
) {
    /**
     * Keyed by genre id and filled on first load. Two callers that miss at the same time will both
     * fetch, and the later write wins.
     */
    private val movieGenreCache = ConcurrentHashMap<Int, List<MovieSummary>>()
    private val tvGenreCache = ConcurrentHashMap<Int, List<TvShowSummary>>()
    @Volatile
    private var animeMoviesCache: List<MovieSummary>? = null
    @Volatile
    private var animeTvCache: List<TvShowSummary>? = null
    /**
     * Set only when every featured collection loaded, so a partial row is fetched again on the
     * next call.
     */
    @Volatile
    private var featuredCollectionsCache: List<CollectionSummary>? = null
    /**
     * Caps concurrent getCollection requests at 6, so the 30 featured ids load in waves of at most
     * six.
     */
    internal val collectionFetchLimiter = Semaphore(6)
    /**
     * Shared by getFeaturedCollections across calls. getCollection does not read or fill it.
     */
    internal val collectionDetailCache = ConcurrentHashMap<Int, CollectionDetail>()

    /**
     * Resets every cache, including collection details. The next load of each row then goes back
     * to the network.
     */
    fun clearHomeCache() {
        movieGenreCache.clear()
        tvGenreCache.clear()
        animeMoviesCache = null
        animeTvCache = null
        featuredCollectionsCache = null
        collectionDetailCache.clear()
    }

    // --- Movies ---

    suspend fun getTrendingMovies(): Result<List<MovieSummary>> = runCatchingCancellable {
        // check throws IllegalStateException, which runCatchingCancellable turns into
        // Result.failure before any request is made.
        requireApiKey()
        fetchMoviePages(maxPages = POPULAR_MAX_PAGES) { page ->
            api.getTrendingMovies(TRENDING_WINDOW, apiKey, page = page)
        }
    }

    suspend fun getPopularMovies(): Result<List<MovieSummary>> = runCatchingCancellable {
        requireApiKey()
        fetchMoviePages(maxPages = POPULAR_MAX_PAGES) { page ->
            api.getPopularMovies(apiKey, page = page)
        }
    }

    suspend fun searchMovies(query: String): Result<List<MovieSummary>> = runCatchingCancellable {
        requireApiKey()
        // A blank query returns an empty list without a network call. The key check above still
        // runs first.
        if (query.isBlank()) emptyList() else {
            fetchMoviePages(maxPages = SEARCH_MAX_PAGES) { page ->
                api.searchMovies(apiKey, query, page = page)
            }
        }
    }

    suspend fun getMovieDetails(movieId: Int): Result<MovieDetail> = runCatchingCancellable {
        requireApiKey()
        api.getMovieDetails(movieId, apiKey)
    }

    suspend fun getMovieYoutubeTrailerKey(movieId: Int): Result<String?> = runCatchingCancellable {
        requireApiKey()
        val videos = api.getMovieVideos(movieId, apiKey).results
        videos.youtubeTrailerKey()
    }

    suspend fun getMovieCast(movieId: Int, limit: Int = 18): Result<List<CastMember>> = runCatchingCancellable {
        requireApiKey()
        // Sorts by the credit order field, lowest first, so the top-billed cast fills the limit.
        api.getMovieCredits(movieId, apiKey).cast
            .sortedBy { it.order }
            .take(limit)
    }

    suspend fun getSimilarMovies(movieId: Int, limit: Int = 12): Result<List<MovieSummary>> = runCatchingCancellable {
        requireApiKey()
        // Reads only the first page and drops the movie itself. With limit 12, at most 12 other
        // movies come back.
        api.getSimilarMovies(movieId, apiKey, page = 1).results
            .filterNot { it.id == movieId }
            .take(limit)
    }

    suspend fun searchCollections(query: String): Result<List<CollectionSummary>> = runCatchingCancellable {
        requireApiKey()
        // Only the first page of matches is returned.
        if (query.isBlank()) emptyList() else api.searchCollections(apiKey, query, page = 1).results
    }

    /**
     * Always hits the network. It ignores collectionDetailCache.
     */
    suspend fun getCollection(collectionId: Int): Result<CollectionDetail> = runCatchingCancellable {
        requireApiKey()
        api.getCollection(collectionId, apiKey)
    }

    suspend fun getFeaturedCollections(forceRefresh: Boolean = false): Result<List<CollectionSummary>> = runCatchingCancellable {
        requireApiKey()
        if (!forceRefresh) {
            // Returns from the whole runCatchingCancellable block, skipping the parallel fetch.
            featuredCollectionsCache?.let { return@runCatchingCancellable it }
        }
        // coroutineScope waits for every async child. If the caller is cancelled, all of them are
        // cancelled too.
        coroutineScope {
            val detailsById = FEATURED_COLLECTION_IDS.map { id ->
                async {
                    // A forced refresh ignores cached details, so every id is fetched again and
                    // the cache is overwritten.
                    val cached = if (forceRefresh) null else collectionDetailCache[id]
                    id to if (cached != null) {
                        Result.success(cached)
                    } else {
                        runCatchingCancellable {
                            // Limits how many collection requests run at the same time.
                            collectionFetchLimiter.withPermit {
                                // Checks the cache again after taking a permit, because another
                                // coroutine may have stored this id while this one waited.
                                val stored = if (forceRefresh) null else collectionDetailCache[id]
                                stored ?: api.getCollection(id, apiKey).also { detail ->
                                    collectionDetailCache[id] = detail
                                }
                            }
                        }
                    }
                }
            }.awaitAll().toMap()
            // Walks the fixed id list, so the order of the loaded collections follows
            // FEATURED_COLLECTION_IDS and failed ids are skipped.
            val loaded = FEATURED_COLLECTION_IDS.mapNotNull { id -> detailsById[id]?.getOrNull() }
            if (loaded.isEmpty()) {
                // Only reached when every id failed. toMap keeps the id order, so this rethrows
                // the failure of the first id in the list.
                throw detailsById.values.firstNotNullOf { it.exceptionOrNull() }
            }
            // The sort is stable. Collections with a backdrop come first, in list order, followed
            // by the rest in list order.
            val collections = loaded.map { it.toCollectionSummary() }
                .sortedByDescending { !it.backdropPath.isNullOrBlank() }
            // Only a complete result is cached.
            if (loaded.size == FEATURED_COLLECTION_IDS.size) {
                featuredCollectionsCache = collections
            }
            collections
        }
    }

    suspend fun getMoviesByGenre(genreId: Int): Result<List<MovieSummary>> = runCatchingCancellable {
        requireApiKey()
        // A cached genre row is returned even if it is empty.
        movieGenreCache[genreId]?.let { return@runCatchingCancellable it }
        val movies = fetchMoviePages(maxPages = GENRE_ROW_PAGES) { page ->
            api.discoverMovies(apiKey, genreId, page = page)
        }
        // Stored only after a successful fetch. A failure on the first page throws before this
        // line, so nothing is cached.
        movieGenreCache[genreId] = movies
        movies
    }

    // --- TV ---

    suspend fun getTrendingTvShows(): Result<List<TvShowSummary>> = runCatchingCancellable {
        requireApiKey()
        fetchTvPages(maxPages = POPULAR_MAX_PAGES) { page ->
            api.getTrendingTvShows(TRENDING_WINDOW, apiKey, page = page)
        }
    }

    suspend fun getPopularTvShows(): Result<List<TvShowSummary>> = runCatchingCancellable {
        requireApiKey()
        fetchTvPages(maxPages = POPULAR_MAX_PAGES) { page ->
            api.getPopularTvShows(apiKey, page = page)
        }
    }

    suspend fun searchTvShows(query: String): Result<List<TvShowSummary>> = runCatchingCancellable {
        requireApiKey()
        if (query.isBlank()) emptyList() else {
            fetchTvPages(maxPages = SEARCH_MAX_PAGES) { page ->
                api.searchTvShows(apiKey, query, page = page)
            }
        }
    }

    suspend fun getAnimeMovies(): Result<List<MovieSummary>> = runCatchingCancellable {
        requireApiKey()
        animeMoviesCache?.let { return@runCatchingCancellable it }
        // Animation genre filtered to Japanese original language, up to two pages merged.
        val movies = fetchMoviePages(maxPages = ANIME_PAGES) { page ->
            api.discoverMovies(
                apiKey,
                genreId = ANIMATION_GENRE_ID,
                page = page,
                withOriginalLanguage = JAPANESE_LANGUAGE,
            )
        }
        // Unlike featured collections, a partial result is cached here when page 2 failed but page
        // 1 succeeded.
        animeMoviesCache = movies
        movies
    }

    suspend fun getAnimeTvShows(): Result<List<TvShowSummary>> = runCatchingCancellable {
        requireApiKey()
        animeTvCache?.let { return@runCatchingCancellable it }
        val shows = fetchTvPages(maxPages = ANIME_PAGES) { page ->
            api.discoverTvShows(
                apiKey,
                genreId = ANIMATION_GENRE_ID,
                page = page,
                withOriginalLanguage = JAPANESE_LANGUAGE,
            )
        }
        animeTvCache = shows
        shows
    }

    suspend fun getTvShowsByGenre(genreId: Int): Result<List<TvShowSummary>> = runCatchingCancellable {
        requireApiKey()
        tvGenreCache[genreId]?.let { return@runCatchingCancellable it }
        val shows = fetchTvPages(maxPages = GENRE_ROW_PAGES) { page ->
            api.discoverTvShows(apiKey, genreId, page = page)
        }
        tvGenreCache[genreId] = shows
        shows
    }

    suspend fun getTvShowDetails(seriesId: Int): Result<TvShowDetail> = runCatchingCancellable {
        requireApiKey()
        api.getTvShowDetails(seriesId, apiKey)
    }

    suspend fun getTvYoutubeTrailerKey(seriesId: Int): Result<String?> = runCatchingCancellable {
        requireApiKey()
        val videos = api.getTvVideos(seriesId, apiKey).results
        videos.youtubeTrailerKey()
    }

    suspend fun getTvSeasonEpisodes(seriesId: Int, seasonNumber: Int): Result<List<TvEpisode>> = runCatchingCancellable {
        requireApiKey()
        api.getTvSeason(seriesId, seasonNumber, apiKey).episodes
    }

    /**
     * A blank key fails fast with a message pointing to secrets.properties.
     */
    private fun requireApiKey() {
        check(apiKey.isNotBlank()) {
            "TMDB_API_KEY is missing. Copy secrets.properties.example to secrets.properties and add your key."
        }
    }

    /**
     * Requests page 1 up to maxPages in order, stopping early once the API's totalPages is
     * reached. For example, with maxPages 3 and totalPages 2, only pages 1 and 2 are fetched.
     */
    private suspend fun fetchMoviePages(
        maxPages: Int,
        fetch: suspend (Int) -> MovieListResponse,
    ): List<MovieSummary> {
        // Keyed by movie id so the same movie on two pages appears once. A repeated id keeps its
        // first position but takes the later value.
        val merged = LinkedHashMap<Int, MovieSummary>()
        var page = 1
        while (page <= maxPages) {
            val response = try {
                // Cancellation is rethrown separately so that it is not treated as a page failure
                // below.
                fetch(page)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failure on page 1 propagates. A failure on a later page ends the loop and
                // keeps the pages already merged.
                if (merged.isEmpty()) throw e
                break
            }
            for (movie in response.results) {
                merged[movie.id] = movie
            }
            // Stops when the API reports no more pages. A totalPages of 0 also stops after page 1.
            if (page >= response.totalPages) break
            page++
        }
        return merged.values.toList()
    }

    /**
     * Same paging and merge rules as fetchMoviePages, applied to TV list responses.
     */
    private suspend fun fetchTvPages(
        maxPages: Int,
        fetch: suspend (Int) -> TvListResponse,
    ): List<TvShowSummary> {
        // Keyed by show id, so duplicates across pages collapse to one entry in first-seen order.
        val merged = LinkedHashMap<Int, TvShowSummary>()
        var page = 1
        while (page <= maxPages) {
            val response = try {
                fetch(page)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Returns partial results unless nothing has been merged yet.
                if (merged.isEmpty()) throw e
                break
            }
            for (show in response.results) {
                merged[show.id] = show
            }
            if (page >= response.totalPages) break
            page++
        }
        return merged.values.toList()
    }

    private companion object {
        /**
         * Time window passed to the trending endpoints for movies and TV.
         */
        private const val TRENDING_WINDOW = "day"

        /**
         * Trending and popular rows merge up to three pages.
         */
        private const val POPULAR_MAX_PAGES = 3

        private const val SEARCH_MAX_PAGES = 2

        /**
         * Genre rows use only the first discover page.
         */
        private const val GENRE_ROW_PAGES = 1

        private const val ANIME_PAGES = 2

        /**
         * The TMDB genre id for Animation, combined with JAPANESE_LANGUAGE to build the anime
         * rows.
         */
        private const val ANIMATION_GENRE_ID = 16

        private const val JAPANESE_LANGUAGE = "ja"

        /** TMDB collection IDs for the featured collections row. */
        private val FEATURED_COLLECTION_IDS = listOf(
            10,
            84,
            119,
            230,
            263,
            264,
            295,
            304,
            328,
            645,
            748,
            1570,
            1575,
            2150,
            8091,
            86066,
            86587,
            87118,
            87359,
            9485,
            10194,
            1241,
            135179,
            340666,
            404609,
            523855,
            529892,
            86311,
            1022790,
            131296,
        )
    }
}

/** Like runCatching, but lets coroutine cancellation propagate. */
private inline fun <T> runCatchingCancellable(block: () -> T): Result<T> =
    try {
        // Because the function is inline, the block may call suspend functions and use
        // return@runCatchingCancellable when invoked from a suspend function.
        Result.success(block())
    } catch (e: CancellationException) {
        // Rethrown so that the enclosing coroutine can finish cancelling.
        throw e
    } catch (e: Exception) {
        // Any other exception, including HTTP, parsing or key-check errors, is returned as a
        // failed Result.
        Result.failure(e)
    }
