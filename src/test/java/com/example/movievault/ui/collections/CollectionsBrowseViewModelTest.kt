package com.example.movievault.ui.collections

import com.example.movievault.StandInsRunner
import com.example.movievault.data.api.TmdbApi
import com.example.movievault.data.repository.MovieRepository
import com.example.movievault.ui.home.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.tmdb.TmdbStubServer

@RunWith(StandInsRunner::class)
class CollectionsBrowseViewModelTest {
    @Test
    fun blankQueryShowsFeaturedCollectionsAndOtherQueriesSearch() {
        val api = Retrofit.Builder().baseUrl(TmdbStubServer.start())
            .addConverterFactory(GsonConverterFactory.create()).build().create(TmdbApi::class.java)
        val vm = CollectionsBrowseViewModel(MovieRepository(api, apiKey = "test"))
        fun shown() = vm.uiState.settle { !it.isLoading && it.collections.isNotEmpty() }.collections.map { it.name }

        val featured = shown()
        assertEquals(
            setOf("Iron Harbor Collection", "The Orbit Saga", "Lantern Tales Collection", "Velvet Collection", "Hollow Choir Collection"),
            featured.toSet(),
        )
        vm.onQueryChange("velvet")
        assertEquals(listOf("Velvet Collection"), shown())
        vm.onQueryChange("  ")
        assertEquals(featured, shown())
    }
}
