package com.example.movievault.ui.navigation

/**
 * The four top-level tabs of the app. [Search] uses the full-screen Search route;
 * Browse covers the movies, series, collections and animated routes.
 */
enum class MainTab(val route: String) {
    Home(Routes.HOME),
    Browse(Routes.MOVIES),
    Search(Routes.SEARCH),
    MyList(Routes.MY_LIST);

    companion object {
        fun fromRoute(route: String?): MainTab? = when (route) {
            Routes.HOME -> Home
            // Every Browse sub-route maps to the one Browse tab, so moving among them keeps Browse
            // selected.
            Routes.MOVIES, Routes.SERIES, Routes.COLLECTIONS, Routes.ANIMATED -> Browse
            Routes.MY_LIST -> MyList
            Routes.SEARCH -> Search
            else -> null      // any other route selects no tab
        }
    }
}
