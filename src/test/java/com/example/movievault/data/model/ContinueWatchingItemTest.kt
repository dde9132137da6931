/*
 * Checks the bounds ContinueWatchingItem.withPlaybackPosition enforces, where it returns null for
 * rejected input and an item with progress otherwise.
 */
package com.example.movievault.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class ContinueWatchingItemTest {
    @Test
    fun withPlaybackPositionAcceptsOnlySaneValues() {
        val item = ContinueWatchingItem(MediaKind.MOVIE, 1, "A", null)
        // Each pair breaks one rule: a value that is not finite, a duration outside 60 to 172800
        // seconds, a negative position, or a position more than one second past the duration.
        val bad = listOf(Double.NaN to 600.0, 10.0 to Double.POSITIVE_INFINITY, 10.0 to 59.9, 10.0 to 172_800.1, -0.1 to 600.0, 601.1 to 600.0)
        for ((position, duration) in bad) assertNull("$position/$duration", item.withPlaybackPosition(position, duration))
        assertNotNull(item.withPlaybackPosition(0.0, 60.0))
        assertNotNull(item.withPlaybackPosition(0.0, 172_800.0))
        assertEquals(0.5f, item.withPlaybackPosition(600.0, 1200.0)!!.progressPercent)
        // 601 against 600 is within the one-second overshoot, so it is accepted but clamped to
        // 600, giving progress 1.
        val past = item.withPlaybackPosition(601.0, 600.0)!!
        assertEquals(600.0, past.positionSeconds, 0.0)
        assertEquals(1f, past.progressPercent)
    }
}
