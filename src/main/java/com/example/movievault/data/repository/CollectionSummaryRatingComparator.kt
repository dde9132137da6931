package com.example.movievault.data.repository

import com.example.movievault.data.model.CollectionSummary

// Highest average rating first; a missing rating counts as 0.
private class CollectionSummaryRatingComparator : Comparator<CollectionSummary> {
    /**
     * Arguments are swapped for descending order; a missing rating ties with an actual 0.0.
     */
    override fun compare(a: CollectionSummary, b: CollectionSummary): Int =
        compareValues(b.averageRating ?: 0.0, a.averageRating ?: 0.0)
}
