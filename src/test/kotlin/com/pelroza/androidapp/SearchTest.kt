/*
 * Drives searching from Home through the UI. It covers picking a make and model, sorting, and the
 * year filter set both by typing and by dragging its slider. It also checks that ads report their
 * events to the stub server and that the kilometres setting reaches the result rows and the
 * details page.
 */
package com.pelroza.androidapp

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.pelroza.androidapp.filters.YearRangeSliderDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class SearchTest : AppTest() {
    /**
     * Keeps the text of nodes that start with four digits and a space, which is how listing titles
     * begin with their model year, in the order they appear on screen.
     */
    private fun titles() = rule.onAllNodesWithText("20", substring = true).fetchSemanticsNodes()
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.first()?.text }
        .filter { it.matches(Regex("\\d{4} .*")) }

    @Test
    fun opensOnHome() {
        waitFor("Find a car")
        // My searches, My listings and More are reachable from the opening screen.
        assertTrue(has("My searches") && has("My listings") && has("More"))
    }

    @Test
    fun pickingMakeAndModelShowsTheirResults() {
        click("Make: Any")
        click("Honda")
        click("Model: Any")
        click("Jazz")
        waitFor("2016 Honda Jazz")
        // Result rows show the price and the mileage joined by a middle dot.
        assertTrue(has("$8,100 · 58,000 mi"))
        assertFalse(has("Civic"))
    }

    @Test
    fun sortOrdersTheResults() {
        click("Search")
        waitFor("2022 Toyota Corolla")
        click("Sort")
        click("Price: highest first")
        waitFor("Honda Civic")
        // Only the first three titles are compared, highest price first.
        assertEquals(listOf("2022 Toyota Corolla", "2020 Honda Civic", "2021 Ford Fiesta"), titles().take(3))
    }

    @Test
    fun yearFilterNarrowsTheResults() {
        click("Make: Any")
        click("Ford")
        click("Search")
        click("Filters")
        // The year button's text starts with the filter's open-min text, so it is matched here by
        // prefix.
        click("Year: <")
        waitFor("Move the sliders")
        // Typing the bounds takes the place of the sliders, and the result list then keeps only
        // years 2018 to 2020.
        type("Min", "2018")
        type("Max", "2020")
        click("Show results")
        waitFor("2019 Ford Focus")
        assertFalse(has("2015 Ford Focus") || has("2021 Ford Fiesta"))
    }

    @Config(qualifiers = "xxhdpi")
    @Test
    fun yearSliderDragsTheThumbUnderTheFinger() {
        click("Search")
        click("Filters")
        click("Year: <")
        type("Min", "2018")
        type("Max", "2019")
        val top = rule.onNodeWithText("2018 to 2019").fetchSemanticsNode().boundsInRoot.bottom
        val width = rule.onRoot().fetchSemanticsNode().boundsInRoot.width
        // At 3 px per dp: 16dp screen and 8dp slider padding, then the 15dp track inset on each side.
        val minThumb = 39 * 3 + YearRangeSliderDelegate().normalizedValue(2018) * (width - 78 * 3)
        // The drag starts where the finger passes the 8dp touch slop: on the min thumb's centre.
        rule.onRoot().performTouchInput { down(Offset(minThumb + 27, top + 84)); repeat(4) { moveBy(Offset(-27f, 0f)) }; up() }
        // The thumb ends 81 px left of where the drag began, and the min is expected to fall to
        // 2016.
        waitFor("2016 to 2019")
    }

    @Test
    fun adsAreShownAndTheirEventsReachTheServer() {
        click("Search")
        waitFor("2019 Ford Focus")
        // Ad events reach the server asynchronously, so the test waits for at least two before
        // checking them.
        rule.waitUntil(5000) { server.records.count { it.startsWith("adevent") } >= 2 }
        val events = server.records.filter { it.startsWith("adevent") }
        assertTrue(events.any { "mbox1" in it && "Filled" in it && "example.droid.app.mob" in it })
        assertTrue(events.any { "madhesion" in it })
    }

    @Test
    fun kilometresSettingShowsOnResultsAndDetails() {
        click("More")
        click("Settings")
        // The switch is found by its content description, which SettingsScreen sets.
        rule.onNodeWithContentDescription("Kilometres").performClick()
        // Two backs leave Settings and then More, returning to Home.
        back()
        back()
        click("Search")
        // The same converted figure must show in the results row and on the details page.
        waitFor("$19,900 · 24,140 km")
        click("2022 Toyota Corolla")
        waitFor("Mileage: 24,140 km")
    }
}
