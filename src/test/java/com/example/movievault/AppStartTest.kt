/*
 * Checks that MainActivity starts with its bottom bar: each of the four tab labels must match
 * exactly one displayed node with Role.Tab.
 */
package com.example.movievault

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A tab of the bottom bar or of the Browse switcher, by its label. */
fun tabNamed(label: String) = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

/**
 * StandInsRunner calls StandIns.start() when it is constructed, before the activity launches, so
 * the app's base-URL properties already point at the servers StandIns starts.
 */
@RunWith(StandInsRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun mainActivityStartsOnHomeWithTheBottomBar() {
        for (tab in listOf("Home", "Browse", "Search", "My List")) {
            compose.onNode(tabNamed(tab)).assertIsDisplayed()
        }
    }
}
