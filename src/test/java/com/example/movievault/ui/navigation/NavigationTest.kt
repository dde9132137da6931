package com.example.movievault.ui.navigation

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.example.movievault.MainActivity
import com.example.movievault.StandInsRunner
import com.example.movievault.tabNamed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInsRunner::class)
class NavigationTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun await(m: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun tab(label: String) = compose.onNode(tabNamed(label))

    @Test
    fun bottomBarSwitchesTabs() {
        for ((label, content) in listOf(
            "Browse" to tabNamed("Movies"), "Search" to hasText("Search movies and series"),
            "My List" to hasText("Want to watch"), "Home" to hasText("MovieVault"),
        )) {
            tab(label).performClick()
            await(content)
            tab(label).assertIsSelected()
        }
    }

    @Test
    fun browseSwitcherMovesAmongItsScreensAndKeepsBrowseSelected() {
        tab("Browse").performClick()
        await(tabNamed("Movies"))
        tab("Movies").assertIsSelected()
        for ((pill, content) in listOf(
            "Series" to "Harborlight", "Collections" to "Iron Harbor Collection",
            "Animated" to "Lanterns of Kyuro", "Movies" to "Iron Harbor",
        )) {
            tab(pill).performClick()
            await(hasText(content))
            tab(pill).assertIsSelected()
            tab("Browse").assertIsSelected()
        }
    }

    @Test
    fun browseTabReturnsToItsLastSubRoute() {
        tab("Browse").performClick()
        await(tabNamed("Series"))
        tab("Series").performClick()
        await(hasText("Harborlight"))
        tab("Home").performClick()
        await(hasText("MovieVault"))
        tab("Browse").performClick()
        await(hasText("Harborlight"))
        tab("Series").assertIsSelected()
    }

    @Test
    fun movieDetailOpensAndBackReturns() {
        tab("Browse").performClick()
        await(tabNamed("Movies"))
        await(hasText("Iron Harbor"))
        compose.onNode(hasText("Iron Harbor")).performClick()
        await(tabNamed("Browse"), present = false)
        await(hasText("Play"))
        await(hasContentDescription("Back"))
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        await(tabNamed("Movies"))
        tab("Movies").assertIsSelected()
        await(hasText("Iron Harbor"))
    }
}
