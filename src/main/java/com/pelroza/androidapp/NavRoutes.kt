/*
 * Route strings for destinations that take one path argument, plus a helper that returns to search
 * results. spec is the pattern registered with the nav graph and fillArg builds the concrete
 * route, so both share one name. Tab routes carry a stack name, the rest a listing id.
 */
package com.pelroza.androidapp

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

/** A route with one path argument: [spec] is registered, [fillArg] navigates to it. */
sealed class NavRoutes(private val name: String, val arg: String = "id") {
    open val spec get() = "$name/{$arg}"
    /**
     * For example, ListingDetails.fillArg("42") gives ListingDetails/42, which matches the spec
     * ListingDetails/{id}.
     */
    fun fillArg(value: String) = "$name/$value"

    object SearchResults : NavRoutes("SearchResults", "tab") {
        fun getArg(entry: NavBackStackEntry) = entry.arguments!!.getString(arg)!!
    }
    object ListingDetails : NavRoutes("ListingDetails")
    object ContactSellerScreen : NavRoutes("ContactSeller")
    object ListingImages : NavRoutes("ListingImages")
    object ListingDescription : NavRoutes("ListingDescription")
    object FlagListing : NavRoutes("FlagListing")
    object SellerInfo : NavRoutes("SellerInfo")
    object PriceChart : NavRoutes("PriceChart")
    object CarHistory : NavRoutes("CarHistory")
    object MakesList : NavRoutes("MakesList", "tab")
    object ModelsList : NavRoutes("ModelsList", "tab")
    object Sort : NavRoutes("Sort", "tab")
    object Filters : NavRoutes("Filters", "tab")

    /** The stack, and the name of the filter to edit. */
    object EditFilter : NavRoutes("EditFilter", "tab") {
        override val spec get() = "EditFilter/{tab}?name={name}"
        /**
         * fillArgs("home", "Year") gives EditFilter/home?name=Year; the name is optional in the
         * spec, so getArgs returns null when it is left out.
         */
        fun fillArgs(stack: String, name: String) = "EditFilter/$stack?name=$name"
        fun getArgs(entry: NavBackStackEntry): Pair<String, String?> =
            entry.arguments!!.getString(arg)!! to entry.arguments?.getString("name")
    }
}

class CarsNavBuilder(val navController: NavController)

/** Goes back to the stack's results, or opens them in place of the current screen. */
fun NavController.showResults(stack: String) {
    /**
     * popBackStack returns false when no back-stack entry matches the results spec; the current
     * screen is then dropped and the stack's results are pushed in its place.
     */
    if (!popBackStack(NavRoutes.SearchResults.spec, false)) {
        popBackStack()
        navigate(NavRoutes.SearchResults.fillArg(stack))
    }
}
