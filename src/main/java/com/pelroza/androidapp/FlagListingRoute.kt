/*
 * Navigation destination for flagging a listing, which hands the back stack entry to
 * withListingID.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.details.FlagListingScreen

@Composable
fun AnimatedContentScope.FlagListingRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	// FlagListingScreen is composed only inside this block, using the listingID passed to it
	// together with the controller.
	withListingID(backStackEntry) { listingID ->
		FlagListingScreen(nav, listingID)
	}
}
