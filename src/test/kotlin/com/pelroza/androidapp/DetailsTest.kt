/*
 * Checks the listing details screen and its sections. Each test opens a listing from an unfiltered
 * search and follows one link from it. Sections that send something are checked through the
 * records the stub server keeps.
 */
package com.pelroza.androidapp

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DetailsTest : AppTest() {
    @Test
    fun detailsShowTheListing() {
        openListing("2019 Ford Focus")
        // Prices are shown with a currency sign and grouping, and mileage is in miles by default.
        assertTrue(has("$12,900") && has("Mileage: 38,000 mi") && has("Seller: Northside Motors"))
    }

    @Test
    fun imagesAreLoadedFromTheServer() {
        openListing("2019 Ford Focus")
        click("Photos (2)")
        // Waits for two nodes whose description contains Photo, one for each image loaded.
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("Photo", substring = true).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun descriptionShowsTheFullText() {
        openListing("2019 Ford Focus")
        click("Description")
        waitFor("One owner, full service history, new tyres in 2026.")
    }

    @Test
    fun sellerInfoShowsTheDealerAndRating() {
        openListing("2019 Ford Focus")
        click("Seller info")
        waitFor("12 Mill Road, Springfield")
        assertTrue(has("Phone: 555-0101") && has("Rated 86 out of 100"))
        assertEquals(10, rule.onAllNodesWithContentDescription("Star").fetchSemanticsNodes().size)
    }

    @Test
    fun contactSellerRefusesAnEmptyFieldAndSendsTheMessage() {
        openListing("2019 Ford Focus")
        click("Contact seller")
        type("Name", "Ann")
        type("E-mail", "ann@example.com")
        // Sending with the message still empty must show the error and post nothing.
        click("Send")
        waitFor("Please fill in your name, e-mail and message.")
        assertTrue(server.records.none { it.startsWith("message") })
        type("Message", "Is it still for sale?")
        click("Send")
        waitFor("Your message was sent.")
        // single throws unless there is exactly one message record, so a repeated send also fails
        // the test.
        assertTrue(server.records.single { it.startsWith("message") }.let { "Is it still for sale?" in it && "\"1\"" in it })
    }

    @Test
    fun flagSendsTheReason() {
        openListing("2019 Ford Focus")
        click("Flag listing")
        click("Already sold")
        waitFor("Thank you")
        // single also fails the test if the flag was posted more than once.
        assertTrue(server.records.single { it.startsWith("flag") }.let { "Already sold" in it })
    }

    @Test
    fun priceChartIsDrawn() {
        openListing("2019 Ford Focus")
        click("Price chart")
        // Only the legend text is checked, and the drawing itself isn't inspected.
        waitFor("This car in orange, similar Ford cars in grey.")
    }

    @Test
    fun historyListsTheRecords() {
        openListing("2020 Honda Civic")
        click("Car history")
        waitFor("2020-11-11: First registered")
        assertTrue(has("2024-05-20: Serviced at 25,000 miles"))
    }

    @Test
    fun autoLoanAndInsuranceShowsItsInformation() {
        openListing("2019 Ford Focus")
        click("Auto loan and insurance")
        waitFor("Auto loans: compare rates")
        // Exactly one node mentions "Insurance:", so the section isn't shown twice.
        assertEquals(1, rule.onAllNodesWithText("Insurance:", substring = true).fetchSemanticsNodes().size)
    }
}
