/*
 * Drives MainActivity under StandInsRunner on a screen 1600dp tall through two flows. The first
 * adds a title to My List from its detail page, moves it between status views, removes it and
 * undoes the removal. The second opens What's new from Home and goes back.
 */
package com.example.movievault.ui.mylist

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.movievault.BuildConfig
import com.example.movievault.MainActivity
import com.example.movievault.StandInsRunner
import com.example.movievault.tabNamed
import com.example.movievault.ui.detail.awaitText
import com.example.movievault.ui.detail.openFromSearch
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(StandInsRunner::class)
@Config(qualifiers = "h1600dp")
class MyListTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aTitleAddedFromDetailChangesStatusAndUndoBringsItBackAfterRemoval() {
        compose.openFromSearch("Iron Harbor")
        compose.awaitText("Play")
        // Tapping My List on the detail page adds the title, and waiting for In list confirms that
        // the add went through.
        compose.onNodeWithText("My List").performClick()
        compose.awaitText("In list")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNode(tabNamed("My List")).performClick()
        // A newly added movie appears under Want to watch, with a line that gives its kind and its
        // status.
        compose.awaitText("Movie · Want to watch")
        // Two nodes read Watching. Index 1 changes the item's status, which leaves the Want to
        // watch view empty. Index 0 then opens the Watching view, where the item now appears.
        compose.onAllNodesWithText("Watching")[1].performClick()
        compose.awaitText("Nothing here yet.")
        compose.onAllNodesWithText("Watching")[0].performClick()
        compose.awaitText("Movie · Watching")
        // Remove offers Undo. Tapping it must bring the item back with its Watching status, and
        // the empty text must be gone.
        compose.onNodeWithContentDescription("Remove").performClick()
        compose.awaitText("Undo").performClick()
        compose.awaitText("Movie · Watching")
        compose.onNodeWithText("Nothing here yet.").assertDoesNotExist()
    }

    @Test
    fun whatsNewOpensFromHomeAndBackReturns() {
        compose.onNodeWithContentDescription("What's new").performClick()
        // The page shows the app's version name taken from BuildConfig, so the expected text
        // follows the build.
        compose.awaitText("Version ${BuildConfig.VERSION_NAME}")
        compose.onNodeWithText("What's new").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        // Back must land on Home with its tab selected and the version line gone.
        compose.onNode(tabNamed("Home")).assertIsSelected()
        compose.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertDoesNotExist()
    }
}
