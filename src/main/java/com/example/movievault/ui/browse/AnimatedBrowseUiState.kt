/*
 * Holds one snapshot of the browse screen: the chosen catalog, its movies or shows, the loading
 * flag and any error.
 */
package com.example.movievault.ui.browse

import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary

data class AnimatedBrowseUiState(
    val selected: AnimatedCatalog = AnimatedCatalog.Movies,
    val movies: List<MovieSummary> = emptyList(),
    val shows: List<TvShowSummary> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
