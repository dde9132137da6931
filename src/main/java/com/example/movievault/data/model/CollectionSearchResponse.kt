/*
 * One page of collection search results, plus the page count read from total_pages.
 */
package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

data class CollectionSearchResponse(
    val page: Int,
    val results: List<CollectionSummary>,
    @SerializedName("total_pages") val totalPages: Int
)
