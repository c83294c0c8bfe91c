/*
 * Destination for a stack's search results: Content reads the stack from the route, makes sure
 * settings have been loaded, then hands the stack's shared repository and the settings model to
 * SearchResultsScreen.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.settings.SettingsViewModel

internal class SearchResultsRoute(
	private val settingsModel: SettingsViewModel,
	private val nav: NavHostController,
) {
	@Composable
	fun Content(
		scope: AnimatedContentScope,
		navEntry: NavBackStackEntry,
	) {
		// getArg throws when the tab argument is missing.
		val stack = NavRoutes.SearchResults.getArg(navEntry)
		// Called on every composition, before the results screen that receives the same settings
		// model.
		settingsModel.loadIfNeverLoaded()
		// With no key, remember builds the repository once from the first stack and reuses it on
		// recomposition.
		val searchRepository = remember { SearchRepository.forStack(stack) }
		SearchResultsScreen(nav, searchRepository, settingsModel = settingsModel)
	}
}
