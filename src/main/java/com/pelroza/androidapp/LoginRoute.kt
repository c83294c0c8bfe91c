/*
 * Navigation destination for the log-in page, reached from the More menu and from My listings when
 * no session token is stored.
 */
package com.pelroza.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelroza.androidapp.login.LoginScreen

internal class LoginRoute(private val nav: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, navEntry: NavBackStackEntry) {
        // Renders LoginScreen with the nav controller; this destination reads no route arguments.
        LoginScreen(nav)
    }
}
