/*
 * Navigation destination for the user's own listings; the screen asks for a log-in first when no
 * session token is stored.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MyListingsRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // Renders MyListingsScreen with the nav controller; no back-stack arguments are read.
        MyListingsScreen(nav)
    }
}
