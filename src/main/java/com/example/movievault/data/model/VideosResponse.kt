/*
 * Gson target for a videos call; youtubeTrailerKey picks a key from results.
 */
package com.example.movievault.data.model

data class VideosResponse(val results: List<Video>)
