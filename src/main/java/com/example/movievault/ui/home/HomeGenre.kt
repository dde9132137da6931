/*
 * Pairs a numeric genre id with its display name.
 */
package com.example.movievault.ui.home

data class HomeGenre(val id: Int, val name: String)
