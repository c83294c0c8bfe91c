/*
 * Destination for the filter list of a search stack: Content passes the nav controller and the
 * route's tab argument, which is the stack name, on to FiltersScreen.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.filters.FiltersScreen

internal class FiltersRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // The "tab" String goes to FiltersScreen unchanged; a missing bundle or a missing or
        // non-String value throws.
        FiltersScreen(nav, navEntry.arguments!!.get("tab") as String)
    }
}
