/*
 * Tells movies from TV shows, which picks the key, the subtitle and the stream form of an entry.
 */
package com.example.movievault.data.model

enum class MediaKind { MOVIE, TV }
