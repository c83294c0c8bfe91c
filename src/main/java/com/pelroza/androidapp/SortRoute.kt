/*
 * Destination for choosing a sort order: Content reads the stack name from the tab argument, and
 * SortOptionsScreen writes the chosen order into that stack's query.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class SortRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // Throws if the entry has no arguments, or if "tab" is absent or not a String.
        SortOptionsScreen(nav, navEntry.arguments!!.get("tab") as String)
    }
}
