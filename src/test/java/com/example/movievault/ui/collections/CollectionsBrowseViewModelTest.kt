/*
 * Checks that CollectionsBrowseViewModel shows featured collections for a blank query and search
 * results for any other query.
 */
package com.example.movievault.ui.collections

import com.example.movievault.StandIns
import com.example.movievault.StandInsRunner
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.home.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInsRunner::class)
class CollectionsBrowseViewModelTest {
    @Test
    fun blankQueryShowsFeaturedCollectionsAndOtherQueriesSearch() {
        val vm = CollectionsBrowseViewModel(MovieRepository(StandIns.tmdbApi(), apiKey = "test"))
        // Waits until loading has ended with a non-empty list and returns the collection names.
        fun shown() = vm.uiState.settle { !it.isLoading && it.collections.isNotEmpty() }.collections.map { it.name }

        val featured = shown()
        // Compared as a set, so only which collections appear is checked here.
        assertEquals(
            setOf("Iron Harbor Collection", "The Orbit Saga", "Lantern Tales Collection", "Velvet Collection", "Hollow Choir Collection"),
            featured.toSet(),
        )
        vm.onQueryChange("velvet")
        assertEquals(listOf("Velvet Collection"), shown())
        vm.onQueryChange("  ")
        // A whitespace query counts as blank and brings back the featured list in the same order.
        assertEquals(featured, shown())
    }
}
