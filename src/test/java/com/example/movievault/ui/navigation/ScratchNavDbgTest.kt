package com.example.movievault.ui.navigation

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import com.example.movievault.MainActivity
import com.example.movievault.StandInsRunner
import com.example.movievault.tabNamed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInsRunner::class)
class ScratchNavDbgTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    @Test
    fun dbg() {
        compose.waitForIdle()
        println("DBG0 " + compose.onRoot(useUnmergedTree = true).printToString())
        compose.onNode(tabNamed("Browse")).performClick()
        compose.waitForIdle()
        compose.onNode(tabNamed("Home")).performClick()
        compose.waitForIdle()
        Thread.sleep(2000); compose.waitForIdle()
        println("DBG1 " + compose.onRoot(useUnmergedTree = true).printToString())
    }
}
