/*
 * Destination for a listing's seller details: an AnimatedContentScope extension that calls
 * withListingID on the back-stack entry and shows SellerInfoScreen for the ID it yields.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.details.SellerInfoScreen

@Composable
fun AnimatedContentScope.SellerInfoRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	// The seller screen composes only inside the withListingID block, with the listing ID.
	withListingID(backStackEntry) { listingID ->
		SellerInfoScreen(nav, listingID)
	}
}
