/*
 * A collection row shown in lists. Its averageRating is null unless it is set, as
 * toCollectionSummary does.
 */
package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

data class CollectionSummary(
    val id: Int,
    val name: String,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    val averageRating: Double? = null
)
