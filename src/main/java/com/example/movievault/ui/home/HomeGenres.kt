/*
 * Fixed movie and TV genre lists for the home screen, built once on first access of the object.
 */
package com.example.movievault.ui.home

object HomeGenres {
    val movies = listOf(
        HomeGenre(28, "Action"),
        HomeGenre(35, "Comedy"),
        HomeGenre(18, "Drama"),
        HomeGenre(27, "Horror"),
        HomeGenre(878, "Sci-Fi"),
        HomeGenre(10749, "Romance"),
        HomeGenre(53, "Thriller")
    )

    /**
     * Drama and Comedy reuse ids 18 and 35 from the movie list.
     */
    val tvShows = listOf(
        HomeGenre(18, "Drama"),
        HomeGenre(35, "Comedy"),
        HomeGenre(10759, "Action & Adventure"),
        HomeGenre(80, "Crime"),
        HomeGenre(10765, "Sci-Fi & Fantasy"),
        HomeGenre(9648, "Mystery"),
        HomeGenre(10768, "War & Politics")
    )
}
