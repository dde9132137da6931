package com.example.movievault

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import java.io.File
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.OkHttpClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.webview.ShadowWebViewEngine

/**
 * The start: runs the real MovieVaultApplication and MainActivity under Robolectric (the app's
 * host here) with the stand-ins from stubs/ (the WebView engine's too), carries out the steps file
 * given as -Dsteps=FILE (`tap <text>`, `tap <text> #N`, `type <text>`, `back`, `wait`; # starts a
 * comment) and after each step prints the texts on screen and the links the app opened, and saves
 * a screenshot as app/target/start/step-NN.png.
 */
@RunWith(StandInsRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp", shadows = [ShadowWebViewEngine::class])
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        val path = System.getProperty("steps") ?: error("Give the steps file: -Dsteps=FILE")
        val steps = File(path).takeIf { it.exists() } ?: File("..", path)
        // Only this run's screenshots: an earlier, longer run's would stay beside them.
        val shots = File("target/start").apply { deleteRecursively(); mkdirs() }
        // The app's debug HTTP log would drown the step output.
        Logger.getLogger(OkHttpClient::class.java.name).level = Level.WARNING
        settle()
        report(0, "start", shots)
        steps.readLines().map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEachIndexed { index, step ->
                val (verb, arg) = step.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                when (verb) {
                    "tap" -> Regex("(.*) #(\\d+)").matchEntire(arg).let { nth ->
                        val text = nth?.groupValues?.get(1) ?: arg
                        tap(hasText(text, substring = true), hasContentDescription(text), nth?.groupValues?.get(2)?.toInt() ?: 1)
                    }
                    "type" -> compose.onAllNodes(hasSetTextAction() and isFocused()).let { focused ->
                        if (focused.fetchSemanticsNodes().isEmpty()) compose.onAllNodes(hasSetTextAction()) else focused
                    }[0].performTextInput(arg)
                    "back" -> compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> Unit
                    else -> error("Unknown step: $step")
                }
                settle()
                report(index + 1, step, shots)
            }
    }

    // The Nth node (from 1) showing the text, else the Nth with that content description; a node
    // showing the text off screen in a lazy list is scrolled to first.
    private fun tap(text: SemanticsMatcher, description: SemanticsMatcher, nth: Int) {
        fun shown(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        val matcher = if (!shown(text) && shown(description)) description else text
        if (!shown(matcher)) {
            compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { index ->
                runCatching { compose.onAllNodes(hasScrollToNodeAction())[index].performScrollToNode(matcher) }
            }
        }
        compose.onAllNodes(matcher)[nth - 1].apply { runCatching { performScrollTo() } }.performClick()
    }

    // Lets background requests and the app's timers (search debounce) finish and the UI catch up.
    private fun settle() = repeat(20) {
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun report(number: Int, step: String, shots: File) {
        val texts = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { texts(it) }
        println("== step $number: $step")
        println(texts.joinToString(" | "))
        // Activities the app asked the host to start (a trailer's VIEW intent): Robolectric only records them.
        val host = shadowOf(compose.activity.application)
        generateSequence { host.nextStartedActivity }.forEach { println("   opened: ${it.data}") }
        val shot = File(shots, "step-%02d.png".format(number))
        runCatching {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            compose.runOnUiThread { view.draw(Canvas(bitmap)) }
            shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${shot.absolutePath}")
        }.onFailure { println("   no screenshot: $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() },
        ) + node.children.flatMap { texts(it) }
}
