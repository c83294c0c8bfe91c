/*
 * Navigation destination that draws AutoLoanAndInsuranceScreen, passing along the
 * NavHostController so that screen can drive any further navigation.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun AnimatedContentScope.AutoLoanAndInsuranceRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	AutoLoanAndInsuranceScreen(nav)
}
