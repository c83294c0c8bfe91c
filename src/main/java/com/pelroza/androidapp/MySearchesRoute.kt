/*
 * Builds the saved-searches destination from the nav controller it receives at construction;
 * Content composes MySearchesScreen, which owns everything drawn there.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.mysearches.MySearchesScreen

/**
 * Destination content for the saved-searches route; it reads no route arguments and passes only
 * the nav controller.
 */
internal class MySearchesRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        MySearchesScreen(nav)
    }
}
