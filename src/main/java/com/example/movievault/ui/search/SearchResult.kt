/*
 * Holds one movie or TV show in a form that both kinds of search result share.
 */
package com.example.movievault.ui.search

import com.example.movievault.data.model.MediaKind

data class SearchResult(
    val id: Int,
    val kind: MediaKind,
    val title: String,
    val date: String?,
    val poster: String?,
    val overview: String,
    val rating: Double,
    val genres: List<Int>,
    val sourceOrder: Int,
    val backdrop: String? = null
) {
    /**
     * Combines kind and id, because the same id can belong to both a movie and a show.
     */
    val key: String
        get() = "${kind}_$id"
}
