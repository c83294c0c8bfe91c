/*
 * Navigation destination for a listing's details, composing ListingDetailsScreen inside the
 * withListingID block that receives the back stack entry.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.details.ListingDetailsScreen
import com.pelroza.androidapp.settings.SettingsViewModel

@Composable
fun AnimatedContentScope.ListingDetailsRoute(
	settingsModel: SettingsViewModel,
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	withListingID(backStackEntry) { listingID ->
		settingsModel.loadIfNeverLoaded()
		ListingDetailsScreen(nav, listingID)
	}
}
