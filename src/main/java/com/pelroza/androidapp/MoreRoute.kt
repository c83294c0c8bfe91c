/*
 * Navigation destination for the More menu, whose screen links to the log-in, settings, about and
 * other information pages by route name.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MoreRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // Renders MoreScreen with the nav controller; this destination reads no route arguments.
        MoreScreen(nav)
    }
}
