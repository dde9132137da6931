/*
 * Checks searchResults and normalizeSearch on plain lists of MovieSummary and TvShowSummary. The
 * checks cover relevance ranking, narrowing by kind, year and genre, the three sort orders, and
 * the collapse of duplicates.
 */
package com.example.movievault.ui.search

import com.example.movievault.data.model.MovieSummary
import com.example.movievault.data.model.TvShowSummary
import com.example.movievault.ui.search.SearchFilter.All
import com.example.movievault.ui.search.SearchFilter.Movies
import com.example.movievault.ui.search.SearchFilter.Series
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchResultsTest {
    /**
     * Builds a MovieSummary that sets only the fields these tests vary and fills the rest with the
     * empty string and nulls.
     */
    private fun movie(id: Int, title: String, date: String? = null, rating: Double = 5.0, genres: List<Int> = emptyList()) =
        MovieSummary(id, title, "", null, null, date, rating, genres)

    @Test
    fun relevanceRanksExactThenPrefixThenWordThenSubstringFoldingCaseAccentsAndPunctuation() {
        // For " STAR ", spaces and case are ignored. Star! is exact once the punctuation is
        // folded, and Star Lanes starts with the query. Lone Star and The Star Key hold it as a
        // word, while Starling holds it only inside a word.
        val movies = listOf("Starling", "The Star Key", "Star Lanes", "Star!").mapIndexed { i, title -> movie(i, title) }
        val shows = listOf(TvShowSummary(9, "Lone Star", "", null, null, null, 5.0, emptyList()))
        assertEquals(
            listOf("Star!", "Star Lanes", "Lone Star", "The Star Key", "Starling"),
            searchResults(movies, shows, " STAR ", All, "", 0, SearchSort.Relevance).map { it.title },
        )
        // Accents and dashes fold away, so Amélie—Nights is exact and Amelie-Nights: Redux matches
        // by prefix. Sweet Amélie Nights holds the words, while The Amélie Nightshade matches only
        // as a substring.
        val accented = listOf("The Amélie Nightshade", "Sweet Amélie Nights", "Amelie-Nights: Redux", "Amélie—Nights").mapIndexed { i, title -> movie(i, title) }
        assertEquals(
            listOf("Amélie—Nights", "Amelie-Nights: Redux", "Sweet Amélie Nights", "The Amélie Nightshade"),
            searchResults(accented, emptyList(), "amelie nights", All, "", 0, SearchSort.Relevance).map { it.title },
        )
        // The text is trimmed, lowercased and stripped of accents. Punctuation becomes spaces and
        // runs of spaces collapse to one.
        assertEquals("spider man 2 cafe", normalizeSearch("  Spider-Man: 2 (Café)!"))
    }

    @Test
    fun filterYearAndGenreNarrowTheResults() {
        val movies = listOf(movie(1, "A", "2005-01-01", genres = listOf(28)), movie(2, "B", "2006-01-01", genres = listOf(12)), movie(3, "C", "2005-05-05", genres = listOf(18)))
        val shows = listOf(TvShowSummary(4, "D", "", null, null, "2005-02-02", 5.0, listOf(10759)), TvShowSummary(5, "E", "", null, null, "2005-03-03", 5.0, listOf(35)))
        fun titles(filter: SearchFilter, year: String, genre: Int) =
            searchResults(movies, shows, "", filter, year, genre, SearchSort.Relevance).map { it.title }.toSet()
        assertEquals(setOf("A", "B", "C"), titles(Movies, "", 0))
        assertEquals(setOf("D", "E"), titles(Series, "", 0))
        assertEquals(setOf("A", "C", "D", "E"), titles(All, "2005", 0))
        // A partial year such as 200 still keeps all five titles.
        assertEquals(setOf("A", "B", "C", "D", "E"), titles(All, "200", 0))
        // Genre 0 means any genre. Genre 28 also keeps series D, which carries 10759 and not 28.
        assertEquals(setOf("A", "B", "D"), titles(All, "", 28))
        assertEquals(setOf("B"), titles(All, "", 12))
        assertEquals(setOf("D"), titles(Series, "2005", 28))
    }

    @Test
    fun eachSortOrdersItsWayAndDuplicatesCollapse() {
        val movies = listOf(movie(1, "Old Star", "1990-01-01", 9.0), movie(2, "Star", "2000-01-01", 5.0), movie(3, "Undated Star", null, 7.0))
        val shows = listOf(TvShowSummary(1, "Star Show", "", null, null, "2010-01-01", 7.0, emptyList()))
        // movies[0] is added twice and shows once. Show id 1 and movie id 1 both stay, so
        // duplicates collapse only within a kind.
        fun titles(sort: SearchSort) = searchResults(movies + movies[0], shows, "star", All, "", 0, sort).map { it.title }
        // Relevance puts the exact Star first and the prefix match Star Show next. Rating orders
        // 9.0, 7.0, 7.0, 5.0. Newest orders 2010, 2000, 1990, with the undated title last.
        assertEquals(listOf("Star", "Star Show", "Old Star", "Undated Star"), titles(SearchSort.Relevance))
        assertEquals(listOf("Old Star", "Star Show", "Undated Star", "Star"), titles(SearchSort.Rating))
        assertEquals(listOf("Star Show", "Star", "Old Star", "Undated Star"), titles(SearchSort.Newest))
    }
}
