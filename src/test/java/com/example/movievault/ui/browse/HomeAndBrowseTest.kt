/*
 * UI tests that run MainActivity under StandInsRunner and check the home rows and each Browse tab
 * by waiting on shown text. openBrowse moves to a pill tab and waits for a title that marks its
 * first list as loaded. The genre, search and anime tests then check that new content appears and
 * earlier content disappears, which shows the list was replaced.
 */
package com.example.movievault.ui.browse

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import com.example.movievault.MainActivity
import com.example.movievault.StandInsRunner
import com.example.movievault.tabNamed
import com.example.movievault.ui.navigation.await
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInsRunner::class)
class HomeAndBrowseTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The pill tabs exist only after the Browse click, so each is awaited before it is clicked.
     */
    private fun openBrowse(pill: String, loaded: String) {
        compose.onNode(tabNamed("Browse")).performClick()
        compose.await(tabNamed(pill))
        compose.onNode(tabNamed(pill)).performClick()
        compose.waitForIdle()
        compose.await(hasText(loaded))
    }

    @Test
    fun homeFillsItsRowsAndCarouselPlayOpensThePlayer() {
        compose.await(hasText("Iron Harbor"))
        // Trending without the featured (backdrop-first) titles, popular by rating, a series genre row.
        for ((key, title) in listOf("trending" to "The Hollow Choir", "popular" to "Nearly Famous Pigeons", "tv-Drama" to "Harborlight")) {
            // The lazy row may not exist yet or may not know the key, so the scroll is retried for
            // up to ten seconds until it stops throwing.
            compose.waitUntil(10_000) {
                runCatching { compose.onAllNodes(hasScrollToKeyAction())[0].performScrollToKey(key) }.isSuccess
            }
            compose.await(hasText(title))
        }
        // Goes back to index 0 before clicking the first Play node.
        compose.onAllNodes(hasScrollToKeyAction())[0].performScrollToIndex(0)
        compose.onAllNodes(hasText("Play"))[0].performClick()
        // Either loading message shows the player opened, and the Home tab then leaves the tree.
        compose.await(hasText("Finding a source", substring = true) or hasText("Loading player", substring = true))
        compose.await(tabNamed("Home"), present = false)
    }

    @Test
    fun moviesGenreChipLoadsThatGenre() {
        openBrowse("Movies", "Iron Harbor")
        // performScrollTo brings the chip on screen before the click.
        compose.onNodeWithText("Horror").performScrollTo().performClick()
        compose.await(hasText("The Hollow Choir"))
        // Iron Harbor vanishing shows the list was replaced rather than added to.
        compose.await(hasText("Iron Harbor"), present = false)
    }

    @Test
    fun seriesGenreChipLoadsThatGenre() {
        openBrowse("Series", "Harborlight")
        compose.onNodeWithText("War & Politics").performScrollTo().performClick()
        compose.await(hasText("The Cartographer's War"))
        compose.await(hasText("Harborlight"), present = false)
    }

    @Test
    fun collectionsSearchShowsTheMatchingCollection() {
        openBrowse("Collections", "Iron Harbor Collection")
        // onNode requires exactly one match, so this is the screen's only text field.
        compose.onNode(hasSetTextAction()).performTextInput("velvet")
        compose.await(hasText("Iron Harbor Collection"), present = false)
        compose.await(hasText("Velvet Collection"))
    }

    @Test
    fun animeCatalogShowsOnlyJapaneseAnimation() {
        openBrowse("Animated", "Lanterns of Kyuro")
        // Switches the animation filter to Anime.
        compose.onNodeWithText("Anime").performClick()
        compose.await(hasText("Lanterns of Kyuro"))
        // Fifth item: Skyward Cartographers among "ja" titles, Nearly Famous Pigeons in all animation.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
        compose.await(hasText("Skyward Cartographers"))
        // Neither title from the broader animation list is on screen after the filter.
        compose.await(hasText("Nearly Famous Pigeons"), present = false)
        compose.await(hasText("Moonlit Mechanics"), present = false)
    }
}
