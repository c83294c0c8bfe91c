/*
 * Navigation destination for the about page; AboutScreen reads the app label and version from the
 * package manager and shows them on one line.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AboutRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // Renders AboutScreen with the nav controller; no route arguments are read here.
        AboutScreen(nav)
    }
}
