/*
 * Exercises the account side of the app through its UI against the stub server. It covers the
 * saved and recent searches list, deleting a saved search by swiping, the error e-mail composed
 * when a load fails, logging in, and the pages under More. Each test starts from AppTest's fresh
 * server and cleared search stacks.
 */
package com.pelroza.androidapp

import android.content.Intent
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {
    @Test
    fun mySearchesShowsSegmentsAndRunsASearch() {
        // Running a search first gives My searches a recent search to list.
        click("Search")
        waitFor("2019 Ford Focus")
        back()
        click("My searches")
        waitFor("Toyota from 2016")
        // has matches substrings, so each check passes when the text appears inside any node.
        assertTrue(has("Swipe left to delete") && has("2 new listings for 2 saved searches") && has("Focus · Nov 1, 2026 · 1 new"))
        click("Recent")
        waitFor("Any make")
        click("Saved")
        // Tapping a saved search runs it, so its results replace the list.
        click("Toyota from 2016")
        waitFor("2017 Toyota Corolla")
        assertFalse(has("Yaris"))
    }

    @Test
    fun swipingLeftDeletesASavedSearch() {
        click("My searches")
        waitFor("Ford Focus")
        rule.onNodeWithText("Ford Focus").performTouchInput { swipeLeft() }
        rule.waitUntil(5000) { !has("Ford Focus") }
        assertTrue(has("Toyota from 2016"))
    }

    @Test
    fun swipingWhileTheServerIsDownKeepsTheAppAndItsSearches() {
        click("My searches")
        waitFor("Ford Focus")
        // Stopping the server first makes the delete request fail.
        server.stop()
        var crash: Throwable? = null
        // Any uncaught exception on the UI thread is stored in crash, so a crash caused by the
        // failed delete can be asserted on below.
        rule.runOnUiThread { Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e } }
        rule.onNodeWithText("Ford Focus").performTouchInput { swipeLeft() }
        // A started activity is the sign that the failure was reported, as in
        // failedReloadComposesTheDeveloperEmail.
        rule.waitUntil(5000) { shadowOf(rule.activity.application).peekNextStartedActivity() != null }
        rule.runOnUiThread { Thread.currentThread().uncaughtExceptionHandler = null }
        assertNull(crash)
        assertTrue(has("Toyota from 2016"))
    }

    @Test
    fun failedReloadComposesTheDeveloperEmail() {
        server.stop()
        click("My searches")
        rule.waitUntil(5000) { shadowOf(rule.activity.application).peekNextStartedActivity() != null }
        // Unlike the peek above, nextStartedActivity also takes the intent off Robolectric's
        // queue.
        val intent = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Exception caught in MySearchesViewModel"))
    }

    @Test
    fun myListingsAsksToLogInThenShowsTheSellersCars() {
        click("My listings")
        // My listings needs a session, so it first offers the log-in screen.
        click("Log in")
        type("E-mail", "dealer@example.com")
        type("Password", "opensesame")
        click("Log in")
        waitFor("2019 Ford Focus")
        assertTrue(has("2021 Ford Fiesta") && has("2020 Honda Civic") && !has("Toyota"))
    }

    @Test
    fun logInRefusesEmptyFieldsAndAWrongPassword() {
        click("More")
        click("Log in")
        // On the log-in screen the title isn't clickable, so this taps the form's button with both
        // fields still empty.
        click("Log in")
        waitFor("Enter your e-mail and password.")
        type("E-mail", "dealer@example.com")
        type("Password", "guess")
        click("Log in")
        waitFor("Wrong e-mail or password.")
        // A refused log-in leaves no session token behind.
        assertEquals(null, Repository.shared.sessionToken)
    }

    @Test
    fun aboutShowsNameAndVersion() {
        click("More")
        click("About")
        waitFor("Cars 1.0")
    }

    @Test
    fun aboutUsShowsTheCompany() {
        click("More")
        click("About us")
        waitFor("Pelroza, 100 Main Street")
    }

    @Test
    fun privacySettingIsKeptAcrossRestarts() {
        click("More")
        click("Privacy policy")
        rule.onNodeWithContentDescription("Do not sell").performClick()
        // Recreating the activity drops its composition state, so the switch can be on afterwards
        // only if the setting was persisted.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithContentDescription("Do not sell").assertIsOn()
    }
}
