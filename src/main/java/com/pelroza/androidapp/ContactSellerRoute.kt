/*
 * Navigation destination for contacting a listing's seller, which hands the back stack entry to
 * withListingID.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.details.ContactSellerScreen

@Composable
fun AnimatedContentScope.ContactSellerRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	// ContactSellerScreen is composed only inside this block, with the listingID that the block
	// receives.
	withListingID(backStackEntry) { listingID ->
		ContactSellerScreen(nav, listingID)
	}
}
