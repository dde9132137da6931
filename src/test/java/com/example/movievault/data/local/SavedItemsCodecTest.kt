/*
 * Checks how SavedItemsCodec turns a stored JSON array into history and watchlist items. Malformed
 * entries are dropped, and when a key repeats, one entry is kept.
 */
package com.example.movievault.data.local

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SavedItemsCodecTest {
    @Test
    fun historySkipsBadEntriesAndKeepsTheNewestPerKey() {
        // Of these entries only two survive. 5 and null are not objects, BOOK is an unknown kind,
        // one movie has no tmdbId, one has a blank title and the TV entry with episode 0 is
        // rejected, while season 0 with episode 1 is accepted. Movie 1 appears twice, and its
        // lastWatchedAt 200 entry replaces the one at 100.
        val items = SavedItemsCodec.history(
            """[5, null, {"kind":"BOOK","tmdbId":1,"title":"x"}, {"kind":"MOVIE","title":"no id"},
            {"kind":"MOVIE","tmdbId":2,"title":" "}, {"kind":"TV","tmdbId":3,"title":"e0","season":1,"episode":0},
            {"kind":"MOVIE","tmdbId":1,"title":"old","lastWatchedAt":100},
            {"kind":"TV","tmdbId":3,"title":"show","season":0,"episode":1,"lastWatchedAt":150},
            {"kind":"MOVIE","tmdbId":1,"title":"new","lastWatchedAt":200,"positionSeconds":1800,"durationSeconds":3600}]""",
        )
        // The movie stamped 200 comes before the show stamped 150.
        assertEquals(listOf("new", "show"), items.map { it.title })
        // 1800 of 3600 seconds gives progressPercent 0.5.
        assertEquals(0.5f, items[0].progressPercent)
        // A JSON object instead of an array gives an empty list rather than an error.
        assertTrue(SavedItemsCodec.history("{}").isEmpty())
    }

    @Test
    fun watchlistFallsBackToWantToWatchAndSkipsBadEntries() {
        val items = SavedItemsCodec.watchlist(
            """[{"kind":"MOVIE","tmdbId":1,"title":"a","status":"Dropped"}, {"kind":"TV","tmdbId":1,"title":"b","status":"Watching"},
            {"kind":"MOVIE","tmdbId":1,"title":"dup"}, {"kind":"TV","tmdbId":-2,"title":"bad"}, null]""",
        )
        // The unknown status Dropped falls back to Want to watch. The later MOVIE 1 entry "dup" is
        // skipped, so the first one wins here, and TV 1 is a separate key from MOVIE 1. TV id -2
        // and null are dropped.
        assertEquals(listOf("a" to "Want to watch", "b" to "Watching"), items.map { it.title to it.status })
    }
}
