/*
 * Uses the Search screen of MainActivity to check four things. An unmatched query shows No
 * results, and harbor finds both a movie and a series. The Series filter drops the movie, and
 * opening the series shows its detail page.
 */
package com.example.movievault.ui.search

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.movievault.MainActivity
import com.example.movievault.StandInsRunner
import com.example.movievault.tabNamed
import com.example.movievault.ui.detail.awaitText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(StandInsRunner::class)
@Config(qualifiers = "h1600dp")
class SearchTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aQueryFindsMoviesAndSeriesTheFilterNarrowsAndAResultOpens() {
        compose.onNode(tabNamed("Search")).performClick()
        val field = compose.onAllNodes(hasSetTextAction())[0]
        field.performTextInput("zzqx")
        // The query is submitted with the IME action, and zzqx should match nothing.
        field.performImeAction()
        compose.awaitText("No results")
        // The field is cleared first so that harbor does not append to zzqx.
        field.performTextClearance()
        field.performTextInput("harbor")
        field.performImeAction()
        compose.awaitText("Harborlight")
        compose.onNodeWithText("Iron Harbor").assertExists()
        compose.onNodeWithText("Series").performClick()
        compose.onNodeWithText("Iron Harbor").assertDoesNotExist()
        compose.onNodeWithText("Harborlight").performClick()
        // Waiting for + My List confirms that the series' detail page opened.
        compose.awaitText("+ My List")
    }
}
