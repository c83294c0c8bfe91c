/*
 * Navigation destination that draws AboutUsScreen, handing it the NavHostController so the screen
 * itself can navigate.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun AnimatedContentScope.AboutUsRoute(
	nav: NavHostController,
	backStackEntry: NavBackStackEntry
) {
	AboutUsScreen(nav)
}
