/*
 * Runs the app once under Robolectric against an in-process stub server and reports what it shows.
 * The rule starts MainActivity; the test points the shared Repository at the server, waits for the
 * UI to go idle, prints each text node, draws the window into a PNG on the UI thread and stops the
 * server.
 */
package com.pelroza.androidapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.FileOutputStream
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer

/**
 * The start command's launcher, doing the phone's part: starts the stub server, launches
 * MainActivity under Robolectric, prints the texts on screen and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val server = StubServer()
        Repository.shared.baseUrl = server.url
        rule.waitForIdle()
        // An empty substring matches every node that carries text, so all of them are printed;
        // nodes without text are left out.
        rule.onAllNodesWithText("", substring = true).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("screen: $it") }
        }
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            FileOutputStream("target/screenshot.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot: target/screenshot.png")
        server.stop()
    }
}
