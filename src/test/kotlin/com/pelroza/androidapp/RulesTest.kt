/*
 * Unit-checks rules that don't need the UI running. These are how a search query turns into a
 * criteria string and back, the year slider's mapping, how My searches indexes its two lists, and
 * where the plot puts points. They also cover how ad cells are reused and how the repository
 * behaves against the stub server. It runs under Robolectric because several of these touch
 * Android or Compose classes, and it drains the main looper after every test.
 */
package com.pelroza.androidapp

import android.graphics.PointF
import android.os.Looper
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.pelroza.androidapp.ads.SRPAdModel
import com.pelroza.androidapp.filters.FilterName
import com.pelroza.androidapp.filters.YearRangeSliderDelegate
import com.pelroza.androidapp.mysearches.MySearch
import com.pelroza.androidapp.mysearches.MySearches
import com.pelroza.androidapp.mysearches.NotificationSummary
import com.pelroza.androidapp.plot.DotsRenderer
import com.pelroza.androidapp.plot.PlotLayout
import com.pelroza.androidapp.plot.ScatterPlotData
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /** Runs Compose's apply of the state a test wrote; left queued, it stalls later tests. */
    @After
    fun applyState() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun queryTurnsIntoCriteriaAndBack() {
        // Sort is set before the year, yet the criteria list the year first, so the order comes
        // from the query and not from assignment.
        val query = SearchQuery().apply {
            make = "Land Rover"
            sort = SortOrder.PriceLow
            filters[FilterName.Year].min = 2015
        }
        // The space is encoded as +, and the year filter's min becomes yearMin.
        assertEquals("make=Land+Rover&yearMin=2015&sort=PriceLow", query.criteria)
        // model is set before setCriteria, so its being null afterwards shows that setCriteria
        // clears fields the criteria don't mention.
        val back = SearchQuery().apply { model = "Focus"; setCriteria(query.criteria) }
        assertEquals(query.criteria, back.criteria)
        assertNull(back.model)
    }

    @Test
    fun yearSliderMapsYearsToSlotsAndOpenEndsToNull() {
        val delegate = YearRangeSliderDelegate()
        val year = delegate.earliestYear + 3
        // A year three past the earliest survives the trip to a track position and back.
        assertEquals(year, delegate.filterValue(delegate.normalizedValue(year).toDouble()))
        assertEquals(0f, delegate.normalizedValue(1990))
        // Both ends of the track mean no bound, so both map to null.
        assertNull(delegate.filterValue(0.0))
        assertNull(delegate.filterValue(1.0))
    }

    @Test
    fun mySearchesIndexCoversSavedThenRecent() {
        fun search(id: String) = MySearch(id, id, id, "", "", true, false, null, null)
        val searches = MySearches(persistentListOf(search("a"), search("b")), persistentListOf(search("c")))
        // Saved searches take the first indices and recent ones follow: a and b are at 0 and 1,
        // and c is at 2.
        assertEquals(listOf("a", "b", "c"), (0..2).map { searches[it].id })
        assertThrows(IndexOutOfBoundsException::class.java) { searches[3] }
        assertThrows(IndexOutOfBoundsException::class.java) { searches[-1] }
    }

    @Test
    fun plotMapsModelPointsIntoTheGraphWithYUp() {
        val fontLoader = object : Font.ResourceLoader {
            // Any font load throws, so the test fails if laying out these labels needs a font
            // resource.
            override fun load(font: Font) = error("no fonts")
        }
        fun layout(vararg points: PointF) = PlotLayout(
            ScatterPlotData(listOf(points.toList() to DotsRenderer(Color.Gray, 4.dp)), { "$it" }, { "$it" }),
            Size(400f, 300f), Density(1f), fontLoader)
        val points = listOf(PointF(0f, 0f), PointF(100f, 100f))
        val layout = layout(*points.toTypedArray())
        val low = layout.pointFromModel(points[0])
        val high = layout.pointFromModel(points[1])
        val middle = layout.pointFromModel(PointF(50f, 50f))
        // Larger model values go right and up, and up on screen means a smaller y.
        assertTrue(low.x < high.x && low.y > high.y)
        assertTrue(low.x > 0 && high.x < 400 && high.y > 0 && low.y < 300)
        // The mapping is linear: the model midpoint lands halfway between the two points on each
        // axis.
        assertEquals((low.x + high.x) / 2, middle.x, 0.01f)
        assertEquals((low.y + high.y) / 2, middle.y, 0.01f)
        // Values below zero span the graph as the same values above zero do.
        val below = layout(PointF(-200f, -200f), PointF(-100f, -100f))
        assertEquals(low.y - high.y, below.pointFromModel(PointF(-200f, -200f)).y - below.pointFromModel(PointF(-100f, -100f)).y, 0.01f)
        // One point, as for a car with no similar cars, lies inside the graph.
        val single = layout(PointF(50f, 50f)).pointFromModel(PointF(50f, 50f))
        assertTrue(single.x in 0f..400f && single.y in 0f..300f)
    }

    @Test
    fun adCellsAreReusedCyclicallyAndGetTheServersUnit() {
        val model = SRPAdModel()
        model.provideContext(ApplicationProvider.getApplicationContext())
        // Indices 2 and 7 get the same cell object, so the cycle of reused cells has a length that
        // divides 5.
        assertSame(model.getViewInList(2), model.getViewInList(7))
        model.loadAds("/1/site.dfp/srp", mapOf("make" to "Ford"))
        // The unit the cells get differs from the one passed to loadAds, so the model derives it
        // instead of using it as given.
        assertEquals("/1/site.droid.app.mob/srp", model.getViewInList(0).adUnitId)
        assertEquals(mapOf("make" to "Ford"), model.targeting)
    }

    @Test
    fun repositoryReadsMySearchesDeletesAndRefusesAWrongLogIn() = runBlocking {
        val server = StubServer()
        // Repository.shared is the app-wide instance, so baseUrl must point at this test's server
        // before any call.
        val repository = Repository.shared.apply { baseUrl = server.url }
        // A search becomes a recent search, and the next read reports it with its criteria
        // unchanged.
        repository.search("make=Honda&sort=Newest")
        val data = repository.getDataForMySearches()
        assertEquals(listOf("ss1", "ss2"), data.savedSearches.map { it.id })
        assertEquals("make=Honda&sort=Newest", data.recentSearches.single().criteria)
        assertEquals(NotificationSummary(2, 2, 2), data.notificationSummary)
        // The next read sees the delete, so the repository doesn't serve a stale list.
        repository.deleteSavedSearch("ss1")
        assertEquals(listOf("ss2"), repository.getDataForMySearches().savedSearches.map { it.id })
        assertFalse(repository.logIn("dealer@example.com", "wrong"))
        assertNull(repository.sessionToken)
        // This class isn't an AppTest, so this test stops its own server.
        server.stop()
    }
}
