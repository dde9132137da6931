/*
 * Full record of one movie; @SerializedName maps snake_case JSON keys, and nullable fields cover
 * absent images or dates.
 */
package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

data class MovieDetail(
    val id: Int,
    val title: String,
    val overview: String,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("vote_average") val voteAverage: Double,
    val genres: List<Genre>
)
