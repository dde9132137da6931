/*
 * Builds a list-row summary from a collection detail and adds an average rating over the movies in
 * the collection.
 */
package com.example.movievault.data.model

fun CollectionDetail.toCollectionSummary(): CollectionSummary {
    // A rating of 0.0 counts as unrated and is dropped, so ratings of 8.0, 0.0 and 6.0 give 7.0.
    val ratings = partsList.map { it.voteAverage }.filter { it > 0.0 }
    // The value is null when no movie has a positive rating, so the result is never 0.0.
    val avg = if (ratings.isEmpty()) null else ratings.average()
    return CollectionSummary(
        id = id,
        name = name,
        overview = overview,
        posterPath = posterPath,
        backdropPath = backdropPath,
        averageRating = avg
    )
}
