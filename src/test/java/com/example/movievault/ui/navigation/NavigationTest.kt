/*
 * Checks navigation in MainActivity: the bottom-bar tabs, the Browse switcher among its four
 * screens, Browse returning to its last sub-route, and a movie detail that opens and closes with
 * system back. It also declares await, a polling helper that the player tests import. The helper
 * waits up to ten seconds for a semantics match to appear or to vanish.
 */
package com.example.movievault.ui.navigation

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.example.movievault.MainActivity
import com.example.movievault.StandInsRunner
import com.example.movievault.tabNamed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Waits until a node matching [m] is present (or, with present = false, gone). */
internal fun ComposeTestRule.await(m: SemanticsMatcher, present: Boolean = true) = waitUntil(10_000) {
    // Searches the unmerged tree, so text nested inside merged clickable nodes still counts. The
    // wait ends when presence equals present, and waitUntil throws once 10_000 ms pass.
    onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == present
}

@RunWith(StandInsRunner::class)
class NavigationTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun bottomBarSwitchesTabs() {
        // Each tab is paired with something only its screen shows. Browse is checked through its
        // Movies pill, which tabNamed also matches, so the switcher opens on Movies. Home comes
        // last, so each click moves away from the tab selected before it.
        for ((label, content) in listOf(
            "Browse" to tabNamed("Movies"), "Search" to hasText("Search movies and series"),
            "My List" to hasText("Want to watch"), "Home" to hasText("MovieVault"),
        )) {
            compose.onNode(tabNamed(label)).performClick()
            compose.await(content)
            compose.onNode(tabNamed(label)).assertIsSelected()
        }
    }

    @Test
    fun browseSwitcherMovesAmongItsScreensAndKeepsBrowseSelected() {
        compose.onNode(tabNamed("Browse")).performClick()
        compose.await(tabNamed("Movies"))
        compose.onNode(tabNamed("Movies")).assertIsSelected()
        for ((pill, content) in listOf(
            "Series" to "Harborlight", "Collections" to "Iron Harbor Collection",
            "Animated" to "Lanterns of Kyuro", "Movies" to "Iron Harbor",
        )) {
            // Each pill must become selected while the Browse tab stays selected, since all four
            // screens count as Browse, as RoutesTest checks through MainTab.fromRoute.
            compose.onNode(tabNamed(pill)).performClick()
            compose.await(hasText(content))
            compose.onNode(tabNamed(pill)).assertIsSelected()
            compose.onNode(tabNamed("Browse")).assertIsSelected()
        }
    }

    @Test
    fun browseTabReturnsToItsLastSubRoute() {
        compose.onNode(tabNamed("Browse")).performClick()
        compose.await(tabNamed("Series"))
        compose.onNode(tabNamed("Series")).performClick()
        compose.await(hasText("Harborlight"))
        // Leaving Browse from Series and returning must show Series again, not the Movies screen
        // that Browse opens on.
        compose.onNode(tabNamed("Home")).performClick()
        compose.await(hasText("MovieVault"))
        compose.onNode(tabNamed("Browse")).performClick()
        compose.await(hasText("Harborlight"))
        compose.onNode(tabNamed("Series")).assertIsSelected()
    }

    @Test
    fun movieDetailOpensAndBackReturns() {
        compose.onNode(tabNamed("Browse")).performClick()
        compose.await(tabNamed("Movies"))
        compose.waitForIdle()
        compose.await(hasText("Iron Harbor"))
        compose.onNode(hasText("Iron Harbor")).performClick()
        // The detail screen has no Browse tab, so waiting for that tab to vanish confirms that the
        // detail replaced the tabbed screens.
        compose.await(tabNamed("Browse"), present = false)
        compose.await(hasText("Play"))
        compose.await(hasContentDescription("Back"))
        // Back goes through the activity's OnBackPressedDispatcher on the UI thread, not the
        // on-screen Back button. It must return to Browse with Movies still selected.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.await(tabNamed("Movies"))
        compose.onNode(tabNamed("Movies")).assertIsSelected()
        compose.await(hasText("Iron Harbor"))
    }
}
