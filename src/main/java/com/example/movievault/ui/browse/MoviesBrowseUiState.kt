/*
 * Holds the movie browse screen state: genre choices from HomeGenres.movies, the selected genre id
 * (null meaning trending), the loaded movies, a loading flag and an error message.
 */
package com.example.movievault.ui.browse

import com.example.movievault.data.model.MovieSummary
import com.example.movievault.ui.home.HomeGenre
import com.example.movievault.ui.home.HomeGenres

data class MoviesBrowseUiState(
    val genres: List<HomeGenre> = HomeGenres.movies,
    val selectedGenreId: Int? = null,
    val movies: List<MovieSummary> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
