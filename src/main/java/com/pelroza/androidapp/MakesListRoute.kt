/*
 * Destination for choosing a make: Content reads the stack name from the route's tab argument and
 * shows MakesScreen, which writes the chosen make into that stack's query.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MakesListRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // The route must carry an arguments bundle with a String "tab", or the !! or cast throws.
        MakesScreen(nav, navEntry.arguments!!.get("tab") as String)
    }
}
