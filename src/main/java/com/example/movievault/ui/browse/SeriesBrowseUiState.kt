/*
 * Holds the series browse screen state: TV genre choices from HomeGenres.tvShows, the selected
 * genre id, the loaded shows, a loading flag and an error message.
 */
package com.example.movievault.ui.browse

import com.example.movievault.data.model.TvShowSummary
import com.example.movievault.ui.home.HomeGenre
import com.example.movievault.ui.home.HomeGenres

data class SeriesBrowseUiState(
    val genres: List<HomeGenre> = HomeGenres.tvShows,
    val selectedGenreId: Int? = null,
    val shows: List<TvShowSummary> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
