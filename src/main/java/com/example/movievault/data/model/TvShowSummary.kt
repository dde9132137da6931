/*
 * One series in a list page; like MovieSummary it carries bare genre ids, and name replaces title.
 */
package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

data class TvShowSummary(
    val id: Int,
    val name: String,
    val overview: String,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("vote_average") val voteAverage: Double,
    @SerializedName("genre_ids") val genreIds: List<Int>
)
