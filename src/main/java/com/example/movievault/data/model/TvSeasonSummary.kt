package com.example.movievault.data.model

import com.google.gson.annotations.SerializedName

/**
 * Season 0 holds specials.
 */
data class TvSeasonSummary(
    @SerializedName("season_number") val seasonNumber: Int,
    @SerializedName("episode_count") val episodeCount: Int,
    val name: String
)
