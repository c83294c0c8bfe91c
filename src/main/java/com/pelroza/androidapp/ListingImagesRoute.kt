/*
 * Navigation destination for a listing's image gallery, which hands the back stack entry to
 * withListingID.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.details.ListingImagesScreen

@Composable
fun AnimatedContentScope.ListingImagesRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	// ListingImagesScreen is composed only inside this block, with the listingID that the block
	// receives.
	withListingID(backStackEntry) { listingID ->
		ListingImagesScreen(nav, listingID)
	}
}
