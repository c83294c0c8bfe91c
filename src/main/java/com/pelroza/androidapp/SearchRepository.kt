/*
 * Keeps the search state of each navigation stack and turns it into the query string the server
 * takes. SearchQuery holds make, model, sort and filters as Compose state, and criteria and
 * setCriteria convert between that state and a URL-encoded string. SearchRepository keeps one
 * query per stack name, so every screen of a tab edits the same search.
 */
package com.pelroza.androidapp

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.pelroza.androidapp.filters.FilterName
import com.pelroza.androidapp.filters.Filters
import java.net.URLDecoder
import java.net.URLEncoder

enum class SortOrder(val label: String) {
    Newest("Newest first"),
    PriceLow("Price: lowest first"),
    PriceHigh("Price: highest first"),
    MileageLow("Mileage: lowest first"),
}

/** What a stack searches for; [criteria] is the form the server and saved searches use. */
class SearchQuery {
    var make by mutableStateOf<String?>(null)
    var model by mutableStateOf<String?>(null)
    var sort by mutableStateOf(SortOrder.Newest)
    val filters = Filters()

    val title get() = listOfNotNull(make ?: "Any make", model).joinToString(" ")

    val criteria: String
        get() {
            val year = filters[FilterName.Year]
            // Nulls are dropped and sort is always present; make Land Rover with yearMin 2015
            // gives make=Land+Rover&yearMin=2015&sort=Newest.
            return listOf("make" to make, "model" to model, "yearMin" to year.min, "yearMax" to year.max, "sort" to sort)
                .filter { it.second != null }
                .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value.toString(), "UTF-8") }
        }

    /** Sets every part of the query from [criteria]; a part it lacks is cleared. */
    fun setCriteria(criteria: String) {
        // Fragments without = are skipped, and a value keeps any later = signs because only the
        // first one splits key from value.
        val values = criteria.split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        make = values["make"]
        model = values["model"]
        // A sort name that is not a SortOrder constant makes valueOf throw; a non-numeric year
        // becomes null.
        sort = values["sort"]?.let { SortOrder.valueOf(it) } ?: SortOrder.Newest
        filters[FilterName.Year].min = values["yearMin"]?.toIntOrNull()
        filters[FilterName.Year].max = values["yearMax"]?.toIntOrNull()
    }
}

/** The search of one stack: the tab it runs in (`home`, `mysearches`). */
class SearchRepository private constructor(val stack: String) {
    val query = SearchQuery()

    suspend fun search(): SearchResponse = Repository.shared.search(query.criteria)

    companion object {
        private val stacks = mutableMapOf<String, SearchRepository>()

        // getOrPut returns the existing repository for a known stack, so each query lasts as long
        // as the process.
        fun forStack(stack: String) = stacks.getOrPut(stack) { SearchRepository(stack) }
    }
}
