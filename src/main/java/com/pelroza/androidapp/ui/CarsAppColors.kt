/*
 * Holds colour constants shared by the app's UI, given as packed ARGB values.
 */
package com.pelroza.androidapp.ui

import androidx.compose.ui.graphics.Color

object CarsAppColors {
    val mainOrange = Color(0xFFF26522)
}
