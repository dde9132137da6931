/*
 * Merges movie and show summaries into one list of search results, then filters and sorts it.
 * Titles and the query are first normalized the same way so they can be compared. Each result gets
 * a match rank, and the chosen sort mode decides how rank, list position and rating break ties.
 */
package com.example.movievault.ui.search

import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary
import java.text.Normalizer

private val combiningMarks = Regex("\\p{Mn}+")
private val titleSeparators = Regex("[^\\p{L}\\p{Nd}]+")

/**
 * Decomposes accented letters and strips their marks, lowercases, and turns every run of
 * non-letter, non-digit characters into one space, so "Amélie: Le Fabuleux!" becomes "amelie le
 * fabuleux".
 */
fun normalizeSearch(text: String): String {
    return Normalizer.normalize(text, Normalizer.Form.NFD)
        .replace(combiningMarks, "")
        .lowercase()
        .replace(titleSeparators, " ")
        .trim()
}

fun searchResults(
    movies: List<MovieSummary>,
    shows: List<TvShowSummary>,
    query: String,
    filter: SearchFilter,
    year: String,
    genre: Int,
    sort: SearchSort
): List<SearchResult> {
    // sourceOrder is the position within its own list, so the first movie and the first show both
    // get 0.
    val source = movies.mapIndexed { i, it ->
        SearchResult(it.id, MediaKind.MOVIE, it.title, it.releaseDate, it.posterPath, it.overview, it.voteAverage, it.genreIds, i, it.backdropPath)
    } + shows.mapIndexed { i, it ->
        SearchResult(it.id, MediaKind.TV, it.name, it.firstAirDate, it.posterPath, it.overview, it.voteAverage, it.genreIds, i, it.backdropPath)
    }
    // Some genres also match their related movie or TV genre ids
    val allowedGenres = when (genre) {
        28 -> setOf(28, 12, 10759)
        878 -> setOf(878, 10765)
        14 -> setOf(14, 10765)
        else -> setOf(genre)
    }
    val normalizedQuery = normalizeSearch(query)
    // An empty query still gives 1 here, but matchRank returns early for it.
    val queryWords = normalizedQuery.split(" ").size
    // distinctBy keeps the first item for each key, so a movie listed twice appears once. The year
    // filter applies only to four-character input, and an item with no date never passes it.
    val filtered = source.distinctBy { it.key }
        .filter {
            (filter == SearchFilter.All || filter == SearchFilter.Movies && it.kind == MediaKind.MOVIE || filter == SearchFilter.Series && it.kind == MediaKind.TV) &&
                (year.length != 4 || it.date?.take(4) == year) &&
                (genre == 0 || it.genres.any { id -> id in allowedGenres })
        }
    // Ranks are computed once per item, not inside each comparison.
    val ranks = filtered.associate { it.key to matchRank(normalizedQuery, queryWords, it) }
    return when (sort) {
        SearchSort.Relevance -> filtered.sortedWith(compareBy<SearchResult> { ranks.getValue(it.key) }.thenBy { it.sourceOrder }.thenByDescending { it.rating })
        SearchSort.Rating -> filtered.sortedWith(compareByDescending<SearchResult> { it.rating }.thenBy { ranks.getValue(it.key) }.thenBy { it.sourceOrder })
        // Dates are compared as strings, and a missing date becomes empty, so undated items sort
        // last.
        SearchSort.Newest -> filtered.sortedWith(compareByDescending<SearchResult> { it.date.orEmpty() }.thenBy { ranks.getValue(it.key) }.thenBy { it.sourceOrder })
    }
}

// Lower rank means a closer title match; an empty query ranks everything equally
private fun matchRank(query: String, queryWords: Int, result: SearchResult): Int {
    if (query.isEmpty()) return 0
    val title = normalizeSearch(result.title)
    return when {
        title == query -> 0
        // For the query "star wars", the title "Star Wars: A New Hope" normalizes to "star wars a
        // new hope" and ranks 1.
        title.startsWith("$query ") -> 1
        // This compares whole-word windows of the query's length, so "the star wars saga" ranks 2.
        // A title with fewer words than the query yields no windows.
        title.split(" ").windowed(queryWords).any { it.joinToString(" ") == query } -> 2
        query in title -> 3
        else -> 4
    }
}
