package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class NavGraphCarsNavHostLambda13(private val nav: NavHostController) {
    @Composable
    fun Content(AnimatedContentScope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // Renders MyListingsScreen with the nav controller; no back-stack arguments are read.
        MyListingsScreen(nav)
    }
}
