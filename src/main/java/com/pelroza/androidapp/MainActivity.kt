/*
 * Activity whose whole Compose content is CarsNavHost, given a nav controller that remember keeps
 * across recompositions.
 */
package com.pelroza.androidapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { CarsNavHost(rememberNavController()) }
    }
}
