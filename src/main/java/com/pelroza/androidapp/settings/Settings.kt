/*
 * Keeps the mileage-unit setting and shows its switch. The value lives in one Compose state held
 * by the companion object. Every SettingsViewModel therefore reads and writes the same value, and
 * composables that read it recompose when it changes. Each write is also saved to CarsApp.prefs,
 * and an instance's first load reads it back, defaulting to miles.
 */
package com.pelroza.androidapp.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import com.pelroza.androidapp.CarsApp
import com.pelroza.androidapp.ui.Screen
import kotlin.math.roundToInt

/** The user's settings, kept across restarts; every instance shows the same values. */
class SettingsViewModel : ViewModel() {
    /**
     * This flag is per instance, so each new instance reads the stored value once and overwrites
     * the shared state with it.
     */
    private var loaded = false

    var useKilometres: Boolean
        get() = kilometres.value
        set(value) {
            kilometres.value = value
            CarsApp.prefs.edit().putBoolean(KILOMETRES, value).apply()
        }

    fun loadIfNeverLoaded() {
        if (loaded) return
        loaded = true
        kilometres.value = CarsApp.prefs.getBoolean(KILOMETRES, false)
    }

    /**
     * Uses 1.609344 km per mile and grouping separators, so 15,000 mi becomes 24,140 km after
     * rounding.
     */
    fun mileageText(miles: Int): String =
        if (useKilometres) "%,d km".format((miles * 1.609344).roundToInt()) else "%,d mi".format(miles)

    private companion object {
        const val KILOMETRES = "useKilometres"
        val kilometres = mutableStateOf(false)
    }
}

@Composable
fun SettingsScreen(nav: NavHostController) {
    // remember keeps the instance across recompositions, so loadIfNeverLoaded reads prefs only
    // once each time the screen enters composition.
    val settings = remember { SettingsViewModel() }
    settings.loadIfNeverLoaded()
    Screen("Settings") {
        Row {
            Text("Show mileage in kilometres")
            Switch(settings.useKilometres, { settings.useKilometres = it },
                Modifier.semantics { contentDescription = "Kilometres" })
        }
    }
}
