/*
 * Lists the media types a search can be narrowed to.
 */
package com.example.movievault.ui.search

enum class SearchFilter {
    All,
    Movies,
    Series
}
