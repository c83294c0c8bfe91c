/*
 * Navigation destination for the privacy policy: each run of this route refreshes PrivacyModel's
 * setting before it draws PrivacyPolicyScreen.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun AnimatedContentScope.PrivacyPolicyRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	PrivacyModel.refreshSetting()
	PrivacyPolicyScreen(nav)
}
