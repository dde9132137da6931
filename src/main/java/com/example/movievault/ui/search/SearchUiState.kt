package com.example.movievault.ui.search

import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary

/** State of the search screen: query, filter, results and the discovery lists. */
data class SearchUiState(
    val query: String = "",
    val filter: SearchFilter = SearchFilter.All,
    val movies: List<MovieSummary> = emptyList(),
    val shows: List<TvShowSummary> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val discoveryMovies: List<MovieSummary> = emptyList(),
    val discoveryShows: List<TvShowSummary> = emptyList(),
    val isDiscoveryLoading: Boolean = true,
    val discoveryError: Boolean = false,
)
