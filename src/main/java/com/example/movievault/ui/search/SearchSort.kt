/*
 * Lists the ways to order search results, each with a display label.
 */
package com.example.movievault.ui.search

enum class SearchSort(val label: String) {
    Relevance("Best match"),
    Rating("Highest rated"),
    Newest("Newest first")
}
