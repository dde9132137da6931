/*
 * Drives MainActivity through the movie, series and collection detail screens. Each test reaches a
 * detail screen through search, the My List tab or Browse, then checks shown text and what the
 * action buttons do. Trailer buttons are checked through the next intent recorded by Robolectric's
 * shadow of the application. Repository state is seeded on the UI thread through
 * MovieVaultApplication before navigating.
 */
package com.example.movievault.ui.detail

import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.example.movievault.MainActivity
import com.example.movievault.MovieVaultApplication
import com.example.movievault.StandInsRunner
import com.example.movievault.data.model.ContinueWatchingItem
import com.example.movievault.data.model.MediaKind
import com.example.movievault.tabNamed
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Waits for a text node (text fields left out) and returns the first; clicks on it reach its clickable parent. */
fun AndroidComposeTestRule<*, *>.awaitText(text: String): SemanticsNodeInteraction {
    // Text fields are excluded so a query typed into search is not taken for the result.
    val matcher = hasText(text) and !hasSetTextAction()
    // The unmerged tree is searched so each text node is matched on its own, not merged into its
    // parent.
    waitUntil(10_000) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(matcher, useUnmergedTree = true)[0]
}

/** Opens the Search tab, searches [title] and opens the result of that title. */
fun AndroidComposeTestRule<*, *>.openFromSearch(title: String) {
    onNode(tabNamed("Search")).performClick()
    // The IME action submits the typed query.
    onAllNodes(hasSetTextAction())[0].run { performTextInput(title); performImeAction() }
    awaitText(title).performClick()
}

/**
 * The h1600dp qualifier gives a tall screen, so more of a detail screen's content is composed
 * without scrolling.
 */
@RunWith(StandInsRunner::class)
@Config(qualifiers = "h1600dp")
class DetailScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = compose.activity.application as MovieVaultApplication

    @Test
    fun movieDetailShowsTheCatalogueAndItsActionsWork() {
        compose.openFromSearch("Iron Harbor")
        // The cast name appearing means the detail has finished loading.
        compose.awaitText("Mara Quell")
        for (text in listOf("Iron Harbor", "5.5", "2005", "Action", "Thriller", "Nadia Ives", "More like this",
            "A dock worker uncovers a smuggling ring hidden inside the harbor's oldest crane.")) {
            compose.onNodeWithText(text).assertExists()
        }
        // My List adds the movie, and its label turns to In list.
        compose.onNodeWithText("My List").performClick()
        compose.awaitText("In list")
        compose.onNodeWithText("Trailer").performClick()
        // The Trailer button must have started an ACTION_VIEW intent for the trailer's page.
        shadowOf(app).nextStartedActivity.run {
            assertEquals(listOf(Intent.ACTION_VIEW, "https://www.youtube.com/watch?v=PtYgjmUhBel"), listOf(action, dataString))
        }
        // A similar title opens its own detail, and Back returns to Iron Harbor before Play is
        // tried.
        compose.onNodeWithText("Midnight Ledger").performClick()
        compose.awaitText("An accountant finds a column of numbers that predicts the next day's crimes.")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Play").performClick()
        compose.awaitText("Movie Vault")
        compose.awaitText("Iron Harbor")
    }

    @Test
    fun aFailingMovieShowsTheErrorWithRetry() {
        // Puts id 999999 in My List so a detail whose load fails can be reached from that tab.
        compose.runOnUiThread { app.watchlistRepository.toggle(999_999, "Lost Reel", null, MediaKind.MOVIE) }
        compose.onNode(tabNamed("My List")).performClick()
        compose.awaitText("Lost Reel").performClick()
        // Retry fails again and shows Retry once more, and Play is never offered.
        compose.awaitText("Retry").performClick()
        compose.awaitText("Retry")
        compose.onNodeWithText("Play").assertDoesNotExist()
    }

    @Test
    fun seriesDetailShowsSeasonsEpisodesProgressAndOpensTheTvPlayer() {
        compose.runOnUiThread {
            // The recorded progress at S2 E1 is 1800 of 3600 seconds, which the screen shows as
            // Continue · 50% and Resume S2 · E1.
            app.continueWatchingRepository.record(
                ContinueWatchingItem(MediaKind.TV, 2001, "Harborlight", null, 2, 1, positionSeconds = 1800.0, durationSeconds = 3600.0),
            )
        }
        compose.openFromSearch("Harborlight")
        compose.awaitText("Continue · 50%")
        compose.onNodeWithText("E1 · Lanterns").assertExists()
        compose.onNodeWithText("Resume S2 · E1").assertExists()
        // Season 0 gets no tab.
        compose.onNodeWithText("S0").assertDoesNotExist()
        compose.onNodeWithText("+ My List").performClick()
        compose.awaitText("Saved to My List")
        compose.onNodeWithText("Trailer").performClick()
        assertEquals("https://www.youtube.com/watch?v=Ha6ili8GjHE", shadowOf(app).nextStartedActivity.dataString)
        // Picking S1 and then episode 2 offers the following episode, S1 E3, as next.
        compose.onNodeWithText("S1").performClick()
        compose.awaitText("E2 · Open Water").performClick()
        compose.awaitText("Next episode · S1 E3")
    }

    @Test
    fun collectionDetailShowsItsPartsAndOpensOne() {
        compose.onNode(tabNamed("Browse")).performClick()
        compose.onNode(tabNamed("Collections")).performClick()
        compose.awaitText("Iron Harbor Collection").performClick()
        compose.awaitText("Every story from the docks of Iron Harbor.")
        compose.onNodeWithText("Iron Harbor").assertExists()
        compose.onNodeWithText("Frostline Express").assertExists()
        // Thunder Quarry opens its movie detail. The first Back returns to the collection, and the
        // second to Browse with Collections still selected.
        compose.onNodeWithText("Thunder Quarry").performClick()
        compose.awaitText("A demolition crew is trapped in a quarry with a fortune in stolen gold.")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.awaitText("Frostline Express")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNode(tabNamed("Collections")).assertIsSelected()
    }
}
