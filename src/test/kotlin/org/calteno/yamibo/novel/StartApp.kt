package org.calteno.yamibo.novel

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start command (README): MainActivity under Robolectric against the forum stand-in,
 * logged in. Writes target/screen.png and prints the texts on screen. Not part of the test suite.
 * -Dstart.wait=MILLIS waits longer before the capture (default 3000).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = appRule()

    @Test
    fun start() {
        val wait = System.getProperty("start.wait")?.toLongOrNull() ?: 3000L
        // Real time, for the stand-in's answers (the test clock is Robolectric's).
        repeat((wait / 100).toInt()) {
            Thread.sleep(100)
            rule.waitForIdle()
        }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Forum stand-in: ${standIn.server.baseUrl}")
        println("Screen: ${file.absolutePath}")
        println("Texts on screen:")
        rule.onAllNodes(isRoot().not() or isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString())
            texts.filter { it.isNotBlank() }.forEach { println("  $it") }
        }
    }
}
