/*
 * Bundles detail-screen data with loading and error flags in one immutable value; isLoading
 * defaults to true, so a new instance reads as loading.
 */
package com.example.movievault.ui.detail

import com.example.movievault.data.model.CastMember
import com.example.movievault.data.model.MovieDetail
import com.example.movievault.data.model.MovieSummary

data class DetailUiState(
    val movie: MovieDetail? = null,
    val youtubeTrailerKey: String? = null,
    val cast: List<CastMember> = emptyList(),
    val relatedMovies: List<MovieSummary> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null
)
