/*
 * Collects all home-screen data (featured items, genre rows, trending, popular and search results)
 * with loading, error and query fields in one immutable value.
 */
package com.example.movievault.ui.home

import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary

/**
 * Unlike the detail state, isLoading defaults to false here, and searchQuery starts empty.
 */
data class HomeUiState(
    val featuredMovies: List<MovieSummary> = emptyList(),
    val featuredGenreLabels: Map<Int, String> = emptyMap(),
    val movieGenreRows: List<MovieGenreRow> = emptyList(),
    val tvGenreRows: List<TvGenreRow> = emptyList(),
    val trendingMovies: List<MovieSummary> = emptyList(),
    val popularMovies: List<MovieSummary> = emptyList(),
    val searchMovies: List<MovieSummary> = emptyList(),
    val searchTvShows: List<TvShowSummary> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = ""
)
