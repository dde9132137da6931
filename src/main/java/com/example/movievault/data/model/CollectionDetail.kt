/*
 * A collection parsed by Gson, along with its member movies; the JSON may leave out overview and
 * parts.
 */
package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

data class CollectionDetail(
    val id: Int,
    val name: String,
    val overview: String? = null,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    val parts: List<MovieSummary>? = null
) {
    /**
     * Both getters give an empty string or empty list in place of null, so callers need no null
     * checks.
     */
    val overviewText: String
        get() = overview.orEmpty()

    val partsList: List<MovieSummary>
        get() = parts.orEmpty()
}
