/*
 * Gives the UI tests their fixture and helpers. Every helper finds nodes by their text and waits
 * up to five seconds, so a test reads as a script of what the user sees and taps.
 */
package com.pelroza.androidapp

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** Runs MainActivity against a fresh stub server, with the search stacks cleared. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer()
        Repository.shared.baseUrl = server.url
        // Clearing the criteria of both stacks stops one test's search from carrying into the
        // next.
        listOf("home", "mysearches").forEach { SearchRepository.forStack(it).query.setCriteria("") }
    }

    @After
    fun stopServer() = server.stop()

    fun has(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String) = rule.waitUntil(5000) { has(text) }

    fun click(text: String) {
        waitFor(text)
        // An exact match is preferred, and when one exists substring matching is turned off, so
        // "Log in" doesn't also hit longer texts that contain it.
        val exact = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        // performScrollTo fails for nodes outside a scrollable container, so that failure is
        // ignored and the node is tapped where it is.
        rule.onAllNodes(hasText(text, substring = !exact) and hasClickAction())[0].apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Dispatched on the UI thread, where the activity's back handlers run.
     */
    fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    /** Runs a search with no criteria from Home and opens the listing titled [title]. */
    fun openListing(title: String) {
        click("Search")
        click(title)
        waitFor("Seller:")
    }
}
