package com.example.movievault.ui.navigation

/**
 * The app's navigation route names, with builders for the detail and player
 * routes that take ids.
 */
object Routes {
    // Tabs (top-level)
    const val HOME = "tab/home"
    const val MOVIES = "tab/movies"
    const val SERIES = "tab/series"
    const val COLLECTIONS = "tab/collections"
    const val ANIMATED = "tab/animated"
    const val MY_LIST = "tab/my_list"

    const val SEARCH = "search"

    // Detail screens
    const val MOVIE_DETAIL = "detail/movie/{movieId}"
    const val TV_DETAIL = "detail/tv/{seriesId}"
    const val COLLECTION_DETAIL = "detail/collection/{collectionId}"

    // Players
    const val PLAYER_MOVIE = "player/movie/{movieId}"
    /**
     * Season and episode follow the series id in this order, matching tvPlayer's argument order.
     */
    const val PLAYER_TV = "player/tv/{seriesId}/{season}/{episode}"

    // Settings
    const val WHATS_NEW = "settings/whats_new"

    /**
     * Each builder must give the same shape as its pattern above; movieDetail(42) gives
     * detail/movie/42.
     */
    fun movieDetail(movieId: Int) = "detail/movie/$movieId"
    fun tvDetail(seriesId: Int) = "detail/tv/$seriesId"
    fun collectionDetail(collectionId: Int) = "detail/collection/$collectionId"
    fun moviePlayer(movieId: Int) = "player/movie/$movieId"
    fun tvPlayer(seriesId: Int, season: Int, episode: Int) =
        "player/tv/$seriesId/$season/$episode"
}
