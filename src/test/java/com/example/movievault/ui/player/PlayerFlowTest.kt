/*
 * Runs playback end to end in MainActivity, with ShadowWebViewEngine as the WebView shadow.
 * Playing a title records it in the continue-watching history and loads its player page. A title
 * the embed source answers with Media not found is retried, shown as unavailable and dropped from
 * history. The page waits until the playback marker is saved, and no embed base URL means
 * unavailable at once. A saved episode reopens from Home. The WebView is found by walking the
 * window's views, and its loaded URL is read through Robolectric's shadow.
 */
package com.example.movievault.ui.player

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.example.movievault.MainActivity
import com.example.movievault.MovieVaultApplication
import com.example.movievault.StandInsRunner
import com.example.movievault.data.model.MediaKind
import com.example.movievault.data.model.StreamMedia
import com.example.movievault.tabNamed
import com.example.movievault.ui.navigation.await
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.webview.ShadowWebViewEngine

@RunWith(StandInsRunner::class)
@Config(qualifiers = "h1600dp", shadows = [ShadowWebViewEngine::class])
class PlayerFlowTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Reads the application's continue-watching items anew on every access, so waits can poll it.
     */
    private val history get() = (compose.activity.application as MovieVaultApplication).continueWatchingRepository.items.value

    /**
     * Does a depth-first search from the decor view and returns the first WebView found, or null.
     */
    private fun webView(v: View = compose.activity.window.decorView): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** Waits for a WebView in the activity whose last loaded URL contains [part]. */
    private fun loadedWebView(part: String): WebView {
        var web: WebView? = null
        // Polls until a WebView exists whose last loaded URL contains part. web keeps the view
        // seen last so it can be returned, and a timeout throws before the !! is reached.
        compose.waitUntil(10_000) { web = webView(); web?.let { shadowOf(it).lastLoadedUrl }?.contains(part) == true }
        return web!!
    }

    @Test
    fun aMovieIsRecordedAndLoadsTheIframe() {
        compose.await(hasText("Play"))
        compose.onAllNodes(hasText("Play"))[0].performClick()
        // Playing writes one history entry, and single() fails if more than one was written.
        compose.waitUntil(10_000) { history.isNotEmpty() }
        val item = history.single()
        // While the player loads, the title sits beside the Loading player… text.
        compose.await(hasText(item.title) and hasAnySibling(hasText("Loading player…")))
        // The WebView must load the player path for this entry's tmdbId.
        loadedWebView("/player/movie/${item.tmdbId}")
        compose.onNode(hasContentDescription("Back")).performClick()
        // Back closes the player: the loading text goes away and the Home tab is present again.
        compose.await(hasText("Loading player…"), present = false)
        compose.onNode(tabNamed("Home")).assertExists()
    }

    // The embed stand-in answers this title with "Media not found": one automatic retry, then the
    // message; a Retry by hand ends the same way, and each time the history entry is forgotten.
    @Test
    fun anUnavailableTitleIsRetriedThenShownAndForgotten() {
        compose.onNode(tabNamed("Search")).performClick()
        compose.onAllNodes(hasSetTextAction())[0].run { performTextInput("Overclocked"); performImeAction() }
        // The query field also holds the typed text, so nodes with a set-text action are excluded
        // to match only the result.
        val result = hasText("Overclocked Hearts") and !hasSetTextAction()
        compose.await(result)
        compose.onAllNodes(result, useUnmergedTree = true)[0].performClick()
        compose.await(hasText("Play"))
        compose.onNodeWithText("Play").performClick()
        compose.await(hasText(PlaybackFailure.UNAVAILABLE.message))
        // History is empty after the failure, so the entry written at play time was removed.
        assertEquals(emptyList<Any>(), history)
        compose.onNodeWithText("Retry").performClick()
        compose.await(hasText(PlaybackFailure.UNAVAILABLE.message))
        assertEquals(emptyList<Any>(), history)
        compose.onNodeWithText("Back").assertExists()
    }

    // So that an unavailable page, however fast, finds the history entry to forget.
    @Test
    fun thePageLoadsOnlyOnceThePlaybackMarkerIsSaved() {
        // One of PlayerScreen's lambdas suspends on this deferred, so the test decides when the
        // marker counts as saved.
        val saved = CompletableDeferred<Unit>()
        compose.runOnUiThread {
            compose.activity.setContent {
                // PlayerScreen is set as the activity's content directly, without navigation. The
                // other lambdas do nothing.
                PlayerScreen(StreamMedia(MediaKind.MOVIE, 1001), {}, "Iron Harbor", null, 0.0, 0.0, { _, _, _ -> }, null, null, { saved.await() }, {})
            }
        }
        compose.await(hasText("Loading player…"))
        // While saving is pending, the WebView exists but nothing has been loaded into it.
        assertNull(shadowOf(webView()!!).lastLoadedUrl)
        saved.complete(Unit)
        loadedWebView("/player/movie/1001")
    }

    @Test
    fun withoutAnEmbedSourceThePlayerIsUnavailableAtOnce() {
        // clearProperty returns the old value, which finally puts back for the other tests. With
        // no base URL, Play must fail as unavailable at once and leave no history entry.
        val base = System.clearProperty("movievault.embed.baseUrl")
        try {
            compose.await(hasText("Play"))
            compose.onAllNodes(hasText("Play"))[0].performClick()
            compose.await(hasText(PlaybackFailure.UNAVAILABLE.message))
            assertEquals(emptyList<Any>(), history)
        } finally {
            System.setProperty("movievault.embed.baseUrl", base)
        }
    }

    @Test
    fun continueWatchingReopensTheSavedEpisode() {
        compose.onNode(tabNamed("Search")).performClick()
        compose.onAllNodes(hasSetTextAction())[0].run { performTextInput("Harborlight"); performImeAction() }
        val result = hasText("Harborlight") and !hasSetTextAction()
        compose.await(result)
        compose.onAllNodes(result, useUnmergedTree = true)[0].performClick()
        // The series detail lists its episodes, and E3 of season 1 is opened from there.
        compose.await(hasText("E3 · The Long Night"))
        compose.onNodeWithText("E3 · The Long Night").performClick()
        // The player path carries series id, season and episode, here 2001/1/3.
        val first = loadedWebView("/player/tv/2001/1/3")
        compose.await(hasText("Harborlight · S1 · E3"))
        // Two Backs leave the player and then the detail. Home then shows the saved episode as S1
        // · E3.
        compose.onNode(hasContentDescription("Back")).performClick()
        compose.await(hasText("E3 · The Long Night"))
        compose.onNode(hasContentDescription("Back")).performClick()
        compose.onNode(tabNamed("Home")).performClick()
        compose.await(hasText("S1 · E3"))
        compose.onNode(hasText("S1 · E3"), useUnmergedTree = true).performClick()
        // Reopening from Home must create a new WebView that loads the same episode path.
        assertNotSame(first, loadedWebView("/player/tv/2001/1/3"))
    }
}
