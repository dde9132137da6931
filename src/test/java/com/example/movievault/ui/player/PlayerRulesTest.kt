/*
 * Checks the player's rules directly. The checks cover how resolveStreamTarget picks a URL for
 * each load strategy and attempt, and how reasons and page titles map to PlaybackFailure. They
 * also cover how many retries each failure gets, which hosts EmbedRequestFilter blocks, and when
 * PlaybackTransition hides the cover. The embed base URL comes from the movievault.embed.baseUrl
 * system property.
 */
package com.example.movievault.ui.player

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.example.movievault.StandIns
import com.example.movievault.StandInsRunner
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia
import com.example.movievault.ui.player.PlaybackFailure.EXPIRED
import com.example.movievault.ui.player.PlaybackFailure.NETWORK
import com.example.movievault.ui.player.PlaybackFailure.PLAYER
import com.example.movievault.ui.player.PlaybackFailure.UNAVAILABLE
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInsRunner::class)
class PlayerRulesTest {
    /**
     * The !! makes the class fail as it is built if the property is not set.
     */
    private val base = System.getProperty("movievault.embed.baseUrl")!!

    /**
     * Wraps the suspend resolver with fresh state holders for strategy and attempt, and returns
     * only the URL, or null.
     */
    private fun resolve(media: StreamMedia, strategy: PlayerLoadStrategy, attempt: Int = 0) = runBlocking {
        resolveStreamTarget(media, mutableStateOf(strategy), mutableIntStateOf(attempt))?.url
    }

    @Test
    fun resolutionLoadsTheIframeFallsBackToTheEmbedPageAndRetriesWithANewEmbed() {
        val movie = StreamMedia(MediaKind.MOVIE, 1001)
        val episode = StreamMedia(MediaKind.TV, 2001, season = 2, episode = 3)
        val missing = StreamMedia(MediaKind.MOVIE, StandIns.MISSING_MOVIE_ID)
        // DIRECT yields the /player/ path. For the missing title it falls back to the embed page
        // URL, {base}/movie/{id}.
        assertEquals("$base/player/movie/1001", resolve(movie, PlayerLoadStrategy.DIRECT))
        assertEquals("$base/player/tv/2001/2/3", resolve(episode, PlayerLoadStrategy.DIRECT))
        // Direct playback allows only the embed base as an origin.
        assertEquals(setOf(base), runBlocking { StreamEmbedResolver.resolveDirectPlayback(movie) }!!.allowedOrigins)
        assertEquals("$base/movie/${StandIns.MISSING_MOVIE_ID}", resolve(missing, PlayerLoadStrategy.DIRECT))
        assertEquals("$base/tv/2001/2/3", resolve(episode, PlayerLoadStrategy.EMBED))
        // A retry at attempt 1 gives the embed page plus a query string. The string differs from
        // one call to the next, as the following assertion checks.
        val retry = resolve(movie, PlayerLoadStrategy.EMBED, attempt = 1)!!
        assertTrue(retry, retry.startsWith("$base/movie/1001?"))
        assertNotEquals(retry, resolve(movie, PlayerLoadStrategy.EMBED, attempt = 1))
        // With a base where no player can be reached, DIRECT falls back to the embed page URL.
        // finally restores the real base.
        System.setProperty("movievault.embed.baseUrl", "http://127.0.0.1:1")
        try {
            assertEquals("http://127.0.0.1:1/movie/1001", resolve(movie, PlayerLoadStrategy.DIRECT))
        } finally {
            System.setProperty("movievault.embed.baseUrl", base)
        }
    }

    @Test
    fun failuresMapFromReasonsAndTitlesAndUnavailableIsRetriedOnceOthersTwice() {
        assertEquals(
            listOf(EXPIRED, PLAYER, NETWORK, UNAVAILABLE, null),
            listOf("expired", "player", "network", "unavailable", "paused").map(::playbackFailure),
        )
        // The attempt count is passed in. UNAVAILABLE is retried only at attempt 0, and the others
        // at attempts 0 and 1, so they get at most one and two retries.
        assertEquals(listOf(true, false, false), (0..2).map { shouldRetryPlayback(UNAVAILABLE, it) })
        for (f in listOf(EXPIRED, PLAYER, NETWORK)) assertEquals(listOf(true, true, false), (0..2).map { shouldRetryPlayback(f, it) })
        // Title matching trims and ignores case but needs the whole title, so extra words or null
        // give null.
        assertEquals(UNAVAILABLE, playbackFailureFromTitle("  media NOT found "))
        assertEquals(listOf(null, null, null), listOf("Player", "Media not found here", null).map(::playbackFailureFromTitle))
    }

    @Test
    fun embedRequestFilterBlocksAdHostsOnly() {
        // Blocking goes by host, ignores case and includes subdomains. The name inside a path, a
        // data URL, a relative path, an empty string or junk is not blocked.
        for (url in listOf("https://doubleclick.net/x", "https://securepubads.g.DoubleClick.NET/tag.js", "http://cdn.adsterra.io/a")) {
            assertTrue(url, EmbedRequestFilter.isBlocked(url))
        }
        for (url in listOf("$base/player/movie/1001", "https://example.com/doubleclick.net/ad", "/ads/doubleclick.net",
            "data:text/html,doubleclick.net", "", "not a url")) {
            assertFalse(url, EmbedRequestFilter.isBlocked(url))
        }
    }

    @Test
    fun transitionHidesTheCoverOnInteractionAfterLoadOrOnPlaying() {
        // sourceReady alone keeps the cover shown. allowInteraction hides it only after
        // pageLoaded, while playing hides it at once. A state that has loaded and started is left
        // unchanged by allowInteraction.
        val resolved = PlaybackTransition().sourceReady()
        assertTrue(resolved.showCover)
        assertTrue(resolved.allowInteraction().showCover)
        assertFalse(resolved.pageLoaded().allowInteraction().showCover)
        assertFalse(resolved.playing().showCover)
        val started = PlaybackTransition(pageReady = true, hasStarted = true)
        assertEquals(started, started.allowInteraction())
    }
}
