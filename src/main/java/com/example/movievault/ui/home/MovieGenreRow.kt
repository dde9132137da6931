/*
 * Pairs a genre's display name with the movies listed under it.
 */
package com.example.movievault.ui.home

import com.example.movievault.data.model.MovieSummary

data class MovieGenreRow(
    val genreName: String,
    val movies: List<MovieSummary>
)
