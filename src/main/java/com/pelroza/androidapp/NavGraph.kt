/*
 * Builds the app's navigation graph: one NavHost, starting at "Home", maps each route (a literal
 * string or a NavRoutes spec) to its screen. One SettingsViewModel is remembered for the host and
 * passed to both the search results and listing details routes, so they share one instance.
 * Listing-id screens read their id through withListingID. The NavController extensions build
 * routes from the same NavRoutes specs, so pushed paths match the registered destinations.
 */
package com.pelroza.androidapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.pelroza.androidapp.details.CarHistoryScreen
import com.pelroza.androidapp.details.PriceChartScreen
import com.pelroza.androidapp.settings.SettingsViewModel

@Composable
fun CarsNavHost(nav: NavHostController) {
    // remember keeps this instance across recompositions of CarsNavHost; without it each
    // recomposition would create a fresh view model and drop its state.
    val settingsVm = remember { SettingsViewModel() }
    NavHost(navController = nav, startDestination = "Home") {
        composable("Home") { HomeScreen(nav) }
        composable(NavRoutes.SearchResults.spec) {
            SearchResultsRoute(settingsVm, nav).Content(this, it)
        }

        composable(NavRoutes.ListingDetails.spec) {
            ListingDetailsRoute(settingsVm, nav, it)
        }
        composable(NavRoutes.ContactSellerScreen.spec) { ContactSellerRoute(nav, it) }
        composable(NavRoutes.ListingImages.spec) { ListingImagesRoute(nav, it) }
        composable(NavRoutes.ListingDescription.spec) { ListingDescriptionRoute(nav, it) }
        composable(NavRoutes.FlagListing.spec) { FlagListingRoute(nav, it) }
        composable("AutoLoanAndInsurance") { AutoLoanAndInsuranceRoute(nav, it) }
        composable(NavRoutes.SellerInfo.spec) { SellerInfoRoute(nav, it) }
        // Price chart and car history read their id under the ListingDetails argument name, so
        // their specs must use that same key or nothing renders.
        composable(NavRoutes.PriceChart.spec) { entry ->
            withListingID(entry) { id -> PriceChartScreen(nav, id) }
        }
        composable(NavRoutes.CarHistory.spec) { entry ->
            withListingID(entry) { id -> CarHistoryScreen(nav, id) }
        }
        composable("MySearches") { MySearchesRoute(nav).Content(this, it) }
        composable("MyListings") { MyListingsRoute(nav).Content(this, it) }
        composable("More") { MoreRoute(nav).Content(this, it) }
        composable(NavRoutes.MakesList.spec) { MakesListRoute(nav).Content(this, it) }
        composable(NavRoutes.ModelsList.spec) { ModelsListRoute(nav).Content(this, it) }
        composable(NavRoutes.Sort.spec) { SortRoute(nav).Content(this, it) }
        composable(NavRoutes.Filters.spec) { FiltersRoute(nav).Content(this, it) }
        composable(NavRoutes.EditFilter.spec) { EditFilterRoute(nav).Content(this, it) }
        composable("LoginScreen") { LoginRoute(nav).Content(this, it) }
        composable("SettingsScreen") { SettingsRoute(nav).Content(this, it) }
        composable("AboutScreen") { AboutRoute(nav).Content(this, it) }
        composable("AboutUs") { AboutUsRoute(nav, it) }
        composable("PrivacyPolicy") { PrivacyPolicyRoute(nav, it) }

    }
}

// Renders [block] with the listing id argument of [entry], or nothing when it is missing.
@Composable
fun withListingID(
    entry: NavBackStackEntry,
    block: @Composable (String) -> Unit
) {
    // as? String gives null both when the argument is absent and when it is stored as another
    // type, such as an Int, so block is skipped in either case.
    val id = entry.arguments?.get(NavRoutes.ListingDetails.arg) as? String
    if (id != null) block(id)
}

// Navigation helpers that build routes from [NavRoutes].

fun NavController.navigateToCars(): CarsNavBuilder = CarsNavBuilder(this)

/**
 * popBackStack's Boolean result is dropped, so the caller can't tell whether anything was popped.
 */
fun NavController.popUp() { popBackStack() }

fun NavController.pushListingDetails(id: String) {
    // fillArg puts id into the ListingDetails spec so the pushed route matches the destination
    // registered above.
    navigate(NavRoutes.ListingDetails.fillArg(id))
}

fun NavController.pushListingDescription(id: String) {
    navigate(NavRoutes.ListingDescription.fillArg(id))
}
