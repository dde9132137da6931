/*
 * Gson target for one season call: just its episodes list.
 */
package com.example.movievault.data.model

data class TvSeasonResponse(val episodes: List<TvEpisode>)
