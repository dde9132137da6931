/*
 * One genre's numeric id and display name, as TMDB returns it.
 */
package com.example.movievault.data.model

data class Genre(val id: Int, val name: String)
