/*
 * Pairs a genre's display name with the TV shows listed under it.
 */
package com.example.movievault.ui.home

import com.example.movievault.data.model.TvShowSummary

data class TvGenreRow(
    val genreName: String,
    val shows: List<TvShowSummary>
)
