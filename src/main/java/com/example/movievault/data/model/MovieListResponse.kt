package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of movies; totalPages maps from total_pages.
 */
data class MovieListResponse(
    val page: Int,
    val results: List<MovieSummary>,
    @SerializedName("total_pages") val totalPages: Int
)
