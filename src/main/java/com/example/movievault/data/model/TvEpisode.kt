/*
 * One episode from a season response; stillPath is null when the JSON gives none.
 */
package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

data class TvEpisode(
    val id: Int,
    @SerializedName("episode_number") val episodeNumber: Int,
    @SerializedName("season_number") val seasonNumber: Int,
    val name: String,
    val overview: String,
    @SerializedName("still_path") val stillPath: String?
)
