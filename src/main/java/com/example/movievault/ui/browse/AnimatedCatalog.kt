/*
 * Lists the animated catalog kinds, each paired with its display label.
 */
package com.example.movievault.ui.browse

enum class AnimatedCatalog(val label: String) {
    Movies("Animated"),
    AnimeMovies("Anime"),
    Series("Series"),
    AnimeSeries("Anime Series")
}
