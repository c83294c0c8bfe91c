/*
 * Screens of the search flow: the home form, pickers for make, model and sort order, and the
 * results list with ads. Every screen finds its query through SearchRepository.forStack, so a
 * choice made on a picker is already in place when the screen beneath it or the results screen
 * recomposes. The results screen runs the search through Loaded, with the criteria string as its
 * first argument. For each result set it asks an SRPAdModel to load ads and takes from it the
 * views for the banner and in-list slots.
 */
package com.pelroza.androidapp

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.pelroza.androidapp.ads.SRPAdModel
import com.pelroza.androidapp.settings.SettingsViewModel
import com.pelroza.androidapp.ui.LinkButton
import com.pelroza.androidapp.ui.ListRow
import com.pelroza.androidapp.ui.Loaded
import com.pelroza.androidapp.ui.Screen

@Composable
fun HomeScreen(nav: NavHostController) {
    // The home form always edits the home stack's query.
    val query = SearchRepository.forStack("home").query
    Screen("Find a car") {
        LinkButton("Make: ${query.make ?: "Any"}") { nav.navigate(NavRoutes.MakesList.fillArg("home")) }
        // The model picker is offered only once a make is chosen, because models are fetched per
        // make.
        if (query.make != null) {
            LinkButton("Model: ${query.model ?: "Any"}") { nav.navigate(NavRoutes.ModelsList.fillArg("home")) }
        }
        LinkButton("Search") { nav.navigate(NavRoutes.SearchResults.fillArg("home")) }
        LinkButton("My searches") { nav.navigate("MySearches") }
        LinkButton("My listings") { nav.navigate("MyListings") }
        LinkButton("More") { nav.navigate("More") }
    }
}

@Composable
fun MakesScreen(nav: NavHostController, tab: String) {
    val query = SearchRepository.forStack(tab).query
    Screen("Makes") {
        Loaded(Unit, { Repository.shared.getMakes() }) { makes ->
            makes.forEach {
                ListRow(it) {
                    // A new make clears the model, which may belong to the previous make.
                    query.make = it
                    query.model = null
                    nav.popUp()
                }
            }
        }
    }
}

@Composable
fun ModelsScreen(nav: NavHostController, tab: String) {
    val query = SearchRepository.forStack(tab).query
    Screen("${query.make} models") {
        Loaded(query.make, { Repository.shared.getModels(query.make!!) }) { models ->
            models.forEach {
                ListRow(it) {
                    query.model = it
                    // Picking a model goes straight to results, returning to a results screen
                    // already on the back stack when there is one.
                    nav.showResults(tab)
                }
            }
        }
    }
}

@Composable
fun SortOptionsScreen(nav: NavHostController, tab: String) {
    val query = SearchRepository.forStack(tab).query
    Screen("Sort by") {
        SortOrder.entries.forEach {
            // The current order is marked with a check.
            ListRow(if (it == query.sort) "✓ ${it.label}" else it.label) {
                query.sort = it
                nav.popUp()
            }
        }
    }
}

/** A listing row's position after which an ad cell follows. */
internal fun adCellAfter(row: Int): Int? = if (row % 4 == 2) row / 4 else null

@Composable
fun SearchResultsScreen(
    nav: NavHostController,
    searchRepository: SearchRepository,
    settingsModel: SettingsViewModel,
) {
    val context = LocalContext.current
    // remember keeps one ad model while this screen stays in composition, and the context is
    // handed over again on every composition.
    val adModel = remember { SRPAdModel() }
    adModel.provideContext(context)
    val query = searchRepository.query
    val tab = searchRepository.stack
    Column(Modifier.fillMaxSize()) {
        Text(query.title, Modifier.padding(16.dp), style = MaterialTheme.typography.h5)
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button({ nav.navigate(NavRoutes.Sort.fillArg(tab)) }) { Text("Sort") }
            Button({ nav.navigate(NavRoutes.Filters.fillArg(tab)) }) { Text("Filters") }
        }
        // weight(1f) gives the list all the height left over, which keeps the banner at the
        // bottom.
        Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
            // The LaunchedEffect inside the content is keyed on results, so ads load again only
            // when a new response object arrives.
            Loaded(query.criteria, { searchRepository.search() }) { results ->
                LaunchedEffect(results) { adModel.loadAds(results.adUnitID, results.targeting) }
                if (results.listings.isEmpty()) Text("No cars match this search.")
                LazyColumn {
                    results.listings.forEachIndexed { row, listing ->
                        item {
                            ListRow(listing.title, "${listing.priceText} · ${settingsModel.mileageText(listing.mileage)}") {
                                nav.pushListingDetails(listing.id)
                            }
                        }
                        // adCellAfter gives cell 0 after row 2, cell 1 after row 6 and cell 2
                        // after row 10, so an ad follows every fourth listing starting with the
                        // third; other rows get null.
                        adCellAfter(row)?.let { cell ->
                            item {
                                // Tells the ad model that this cell has entered composition, once
                                // per cell index.
                                LaunchedEffect(cell) { adModel.adInListEnterComposition(cell) }
                                AndroidView({
                                    // A view still attached elsewhere must leave its old parent
                                    // first, because a ViewGroup refuses a child that already has
                                    // a parent; the banner below is handled the same way.
                                    adModel.getViewInList(cell).apply { (parent as? ViewGroup)?.removeView(this) }
                                }, Modifier.fillMaxWidth().height(250.dp).padding(vertical = 8.dp))
                            }
                        }
                    }
                }
            }
        }
        adModel.getBannerView()?.let { banner ->
            AndroidView({ banner.apply { (parent as? ViewGroup)?.removeView(this) } }, Modifier.fillMaxWidth().height(50.dp))
        }
    }
}
