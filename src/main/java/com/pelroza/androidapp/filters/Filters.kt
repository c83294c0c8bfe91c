/*
 * Holds the search filters and the screens that edit them. Each FilterName has one RangeFilter in
 * Filters. A filter's min and max are Compose state, so its slider, its text fields and the
 * summary on FiltersScreen all recompose when either end changes. A RangeFilter leaves formatting,
 * parsing and the mapping onto the slider's track to its delegate. FiltersScreen reads the query
 * of the tab's search stack and links to the make, model and filter editors, passing the tab on so
 * that each editor changes the same query.
 */
package com.pelroza.androidapp.filters

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.navigation.NavHostController
import com.pelroza.androidapp.NavRoutes
import com.pelroza.androidapp.SearchRepository
import com.pelroza.androidapp.showResults
import com.pelroza.androidapp.ui.LinkButton
import com.pelroza.androidapp.ui.Screen

/**
 * The label is the text shown on buttons, and the entry's name is what the EditFilter route
 * carries.
 */
enum class FilterName(val label: String) { Year("Year") }

/** Maps a filter's values onto a slider's 0..1 track and back, and names them. */
interface RangeSliderFilterControllerDelegate {
    val valuePushInterval: Int
    val instructionsText: String
    val minNormalRange: Int
    val maxNormalRange: Int
    val textForNoMin: String
    fun formatNumber(value: Int): String
    fun parseNumber(text: String): Int?
    fun normalizedValue(value: Int): Float
    /**
     * May return null, which RangeFilter stores as an open end.
     */
    fun filterValue(value: Double): Int?
}

/** A filter on a range of values; null ends are open. */
class RangeFilter(val name: FilterName, val delegate: RangeSliderFilterControllerDelegate) {
    var min by mutableStateOf<Int?>(null)
    var max by mutableStateOf<Int?>(null)

    /**
     * An open min shows the delegate's textForNoMin and an open max shows "any", so min 2018 with
     * max 2019 gives "2018 to 2019".
     */
    val valueText get() = (min?.let(delegate::formatNumber) ?: delegate.textForNoMin) + " to " +
        (max?.let(delegate::formatNumber) ?: "any")

    @Composable
    fun EditScreen(nav: NavHostController, repository: SearchRepository) {
        Screen(name.label) {
            Text(delegate.instructionsText)
            Text(valueText)
            // The slider writes through the same setters as the text fields below, so all three
            // always show the same bounds.
            RangeSliderView(min, { min = it }, max, { max = it }, delegate)
            val number = KeyboardOptions(keyboardType = KeyboardType.Number)
            // Text that parseNumber rejects makes that end open, and the field then shows empty.
            TextField(min?.let(delegate::formatNumber) ?: "", { min = delegate.parseNumber(it) },
                label = { Text("Min") }, keyboardOptions = number)
            TextField(max?.let(delegate::formatNumber) ?: "", { max = delegate.parseNumber(it) },
                label = { Text("Max") }, keyboardOptions = number)
            LinkButton("Show results") { nav.showResults(repository.stack) }
        }
    }
}

class Filters {
    private val year = RangeFilter(FilterName.Year, YearRangeSliderDelegate())

    /**
     * The when has no else branch, so a new FilterName entry won't compile until it is given a
     * filter here.
     */
    operator fun get(name: FilterName) = when (name) {
        FilterName.Year -> year
    }
}

@Composable
fun FiltersScreen(nav: NavHostController, tab: String) {
    val query = SearchRepository.forStack(tab).query
    Screen("Filters") {
        LinkButton("Make: ${query.make ?: "Any"}") { nav.navigate(NavRoutes.MakesList.fillArg(tab)) }
        // The model list depends on the chosen make, so its button appears only once a make is
        // set.
        if (query.make != null) {
            LinkButton("Model: ${query.model ?: "Any"}") { nav.navigate(NavRoutes.ModelsList.fillArg(tab)) }
        }
        FilterName.entries.forEach {
            LinkButton("${it.label}: ${query.filters[it].valueText}") { nav.navigate(NavRoutes.EditFilter.fillArgs(tab, it.name)) }
        }
        LinkButton("Show results") { nav.showResults(tab) }
    }
}
