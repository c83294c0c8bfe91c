/*
 * Destination that opens the editor of one search filter: it takes the stack and filter name from
 * the route, finds that stack's shared query, and lets the filter object draw its own edit screen
 * with the nav controller and the repository.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.filters.FilterName

internal class EditFilterRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // getArgs throws when the tab argument is absent, while a missing name only comes back as
        // null.
        val (stack, nameArg) = NavRoutes.EditFilter.getArgs(navEntry)
        // A name matching no FilterName constant makes valueOf throw; a null name renders nothing.
        val filterName = nameArg?.let { FilterName.valueOf(it) }
        if (filterName != null) {
            // With no key, remember keeps the first repository even if the stack changes on
            // recomposition.
            val repository = remember { SearchRepository.forStack(stack) }
            repository.query.filters[filterName].EditScreen(nav, repository)
        }
    }
}
