/*
 * Destination for choosing a model: Content reads the stack name from the tab argument and shows
 * ModelsScreen, which lists the models of that stack's chosen make.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ModelsListRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // As for makes, a missing bundle or a missing or non-String "tab" throws here.
        ModelsScreen(nav, navEntry.arguments!!.get("tab") as String)
    }
}
