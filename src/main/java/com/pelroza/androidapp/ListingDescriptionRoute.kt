/*
 * Navigation destination for a listing's description text, which gives the back stack entry to
 * withListingID.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.details.ListingDescriptionScreen

@Composable
fun AnimatedContentScope.ListingDescriptionRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	// ListingDescriptionScreen is composed only inside this block, so it always gets the listingID
	// the block receives.
	withListingID(backStackEntry) { listingID ->
		ListingDescriptionScreen(nav, listingID)
	}
}
