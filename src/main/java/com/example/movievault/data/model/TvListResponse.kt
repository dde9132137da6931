package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of series; totalPages maps from total_pages.
 */
data class TvListResponse(
    val page: Int,
    val results: List<TvShowSummary>,
    @SerializedName("total_pages") val totalPages: Int
)
