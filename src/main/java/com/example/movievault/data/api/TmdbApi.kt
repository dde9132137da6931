/*
 * Retrofit turns each suspend method into an HTTP GET on a relative TMDB path, filling @Path
 * segments and appending @Query parameters, and the configured converter maps the JSON body into
 * the model named as the return type. Calls suspend instead of blocking, so callers run them from
 * coroutines, and an error status makes a call throw rather than return a model. List endpoints
 * share a page parameter and return types that report totalPages, while detail endpoints take an
 * id in the path.
 */
package com.example.movievault.data.api

import com.example.movievault.data.model.CollectionDetail
import com.example.movievault.data.model.CollectionSearchResponse
import com.example.movievault.data.model.CreditsResponse
import com.example.movievault.data.model.MovieDetail
import com.example.movievault.data.model.MovieListResponse
import com.example.movievault.data.model.TvListResponse
import com.example.movievault.data.model.TvSeasonResponse
import com.example.movievault.data.model.TvShowDetail
import com.example.movievault.data.model.VideosResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TMDB v3 endpoints used by MovieRepository; every call carries the api_key query parameter.
 */
interface TmdbApi {
    /**
     * window fills the path, e.g. window = "week" requests trending/movie/week.
     */
    @GET("trending/movie/{window}")
    suspend fun getTrendingMovies(@Path("window") window: String, @Query("api_key") apiKey: String, @Query("page") page: Int): MovieListResponse

    @GET("movie/popular")
    suspend fun getPopularMovies(@Query("api_key") apiKey: String, @Query("page") page: Int): MovieListResponse

    /**
     * Retrofit URL-encodes query, so titles with spaces or symbols can be passed as typed.
     */
    @GET("search/movie")
    suspend fun searchMovies(@Query("api_key") apiKey: String, @Query("query") query: String, @Query("page") page: Int): MovieListResponse

    /**
     * movieId fills {id}, e.g. 550 requests movie/550; the same id feeds the videos, credits and
     * similar calls.
     */
    @GET("movie/{id}")
    suspend fun getMovieDetails(@Path("id") movieId: Int, @Query("api_key") apiKey: String): MovieDetail

    @GET("movie/{id}/videos")
    suspend fun getMovieVideos(@Path("id") movieId: Int, @Query("api_key") apiKey: String): VideosResponse

    @GET("movie/{id}/credits")
    suspend fun getMovieCredits(@Path("id") movieId: Int, @Query("api_key") apiKey: String): CreditsResponse

    /**
     * Paged like the list endpoints, and decoded into the same MovieListResponse shape.
     */
    @GET("movie/{id}/similar")
    suspend fun getSimilarMovies(@Path("id") movieId: Int, @Query("api_key") apiKey: String, @Query("page") page: Int): MovieListResponse

    @GET("search/collection")
    suspend fun searchCollections(@Query("api_key") apiKey: String, @Query("query") query: String, @Query("page") page: Int): CollectionSearchResponse

    @GET("collection/{id}")
    suspend fun getCollection(@Path("id") collectionId: Int, @Query("api_key") apiKey: String): CollectionDetail

    // A null withOriginalLanguage leaves the filter out of the request.
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("api_key") apiKey: String,
        @Query("with_genres") genreId: Int,
        @Query("page") page: Int,
        @Query("with_original_language") withOriginalLanguage: String? = null,
    ): MovieListResponse

    @GET("trending/tv/{window}")
    suspend fun getTrendingTvShows(@Path("window") window: String, @Query("api_key") apiKey: String, @Query("page") page: Int): TvListResponse

    @GET("tv/popular")
    suspend fun getPopularTvShows(@Query("api_key") apiKey: String, @Query("page") page: Int): TvListResponse

    @GET("search/tv")
    suspend fun searchTvShows(@Query("api_key") apiKey: String, @Query("query") query: String, @Query("page") page: Int): TvListResponse

    /**
     * Same query shape as discoverMovies, but decoded into TvListResponse.
     */
    @GET("discover/tv")
    suspend fun discoverTvShows(
        @Query("api_key") apiKey: String,
        @Query("with_genres") genreId: Int,
        @Query("page") page: Int,
        @Query("with_original_language") withOriginalLanguage: String? = null,
    ): TvListResponse

    @GET("tv/{id}")
    suspend fun getTvShowDetails(@Path("id") seriesId: Int, @Query("api_key") apiKey: String): TvShowDetail

    @GET("tv/{id}/videos")
    suspend fun getTvVideos(@Path("id") seriesId: Int, @Query("api_key") apiKey: String): VideosResponse

    /**
     * Two path values, e.g. seriesId 1399 with seasonNumber 1 requests tv/1399/season/1.
     */
    @GET("tv/{id}/season/{season}")
    suspend fun getTvSeason(@Path("id") seriesId: Int, @Path("season") seasonNumber: Int, @Query("api_key") apiKey: String): TvSeasonResponse
}
