/*
 * Navigation destination for the settings page, reached by route name from the More menu.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.settings.SettingsScreen

internal class SettingsRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // Renders SettingsScreen with the nav controller only; the back-stack entry and its
        // arguments are ignored.
        SettingsScreen(nav)
    }
}
