/*
 * Screens reached from the More menu and the home page: the user's own listings, the menu of
 * links, the app version, static information pages, and the privacy policy with its opt-out
 * switch. Each screen is a composable that takes the nav controller and navigates by plain route
 * strings. My listings reads the session token from the shared Repository and asks the server for
 * listings only once a token exists. The opt-out choice lives in PrivacyModel, whose Compose state
 * drives the switch and whose setter also writes the choice to the app's preferences.
 */
package com.pelroza.androidapp

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.navigation.NavHostController
import com.pelroza.androidapp.ui.LinkButton
import com.pelroza.androidapp.ui.ListRow
import com.pelroza.androidapp.ui.Loaded
import com.pelroza.androidapp.ui.Screen

@Composable
fun MyListingsScreen(nav: NavHostController) {
    // The token is read from preferences on each composition; null means no token is stored.
    val token = Repository.shared.sessionToken
    Screen("My listings") {
        if (token == null) {
            Text("Log in to see the cars you are selling.")
            LinkButton("Log in") { nav.navigate("LoginScreen") }
            // Returning from the Screen lambda here means the listings request is never made
            // without a token.
            return@Screen
        }
        Loaded(token, { Repository.shared.getMyListings() }) { listings ->
            listings.forEach { ListRow(it.title, it.priceText) { nav.pushListingDetails(it.id) } }
        }
    }
}

@Composable
fun MoreScreen(nav: NavHostController) {
    // Each string must match a route registered in the nav graph, because navigate throws for a
    // route with no destination.
    Screen("More") {
        LinkButton("Log in") { nav.navigate("LoginScreen") }
        LinkButton("Settings") { nav.navigate("SettingsScreen") }
        LinkButton("About") { nav.navigate("AboutScreen") }
        LinkButton("About us") { nav.navigate("AboutUs") }
        LinkButton("Privacy policy") { nav.navigate("PrivacyPolicy") }
        LinkButton("Auto loan and insurance") { nav.navigate("AutoLoanAndInsurance") }
    }
}

@Composable
fun AboutScreen(nav: NavHostController) {
    val context = LocalContext.current
    // Flags 0 asks only for the basic package info, which is enough for the versionName shown
    // below.
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    Screen("About") {
        Text("${context.applicationInfo.loadLabel(context.packageManager)} ${info.versionName}")
    }
}

@Composable
fun AboutUsScreen(nav: NavHostController) {
    Screen("About us") {
        Text("Pelroza lists new and used cars from dealers and private sellers, and helps buyers " +
            "compare prices, contact sellers and keep track of their searches.")
        Text("Pelroza, 100 Main Street, Springfield. support@pelroza.example")
    }
}

@Composable
fun AutoLoanAndInsuranceScreen(nav: NavHostController) {
    Screen("Auto loan and insurance") {
        Text("Auto loans: compare rates from lenders before you buy, and get pre-approved so that you " +
            "know your budget. The monthly payment depends on the price, your down payment, the rate and the term.")
        Text("Insurance: get quotes for the car you have chosen before you buy it; the make, model, year " +
            "and your driving record set the premium.")
    }
}

/** The user's one privacy setting: not to have personal data sold or shared. */
object PrivacyModel {
    private const val KEY = "doNotSell"

    /**
     * Compose state, so the switch redraws when the value changes; it holds false until
     * refreshSetting reads the stored value.
     */
    var doNotSell by mutableStateOf(false)
        private set

    fun refreshSetting() {
        doNotSell = CarsApp.prefs.getBoolean(KEY, false)
    }

    /**
     * apply writes the preference in the background, and the state is set at once so the switch
     * follows the tap without waiting for the write.
     */
    fun changeSetting(value: Boolean) {
        CarsApp.prefs.edit().putBoolean(KEY, value).apply()
        doNotSell = value
    }
}

@Composable
fun PrivacyPolicyScreen(nav: NavHostController) {
    Screen("Privacy policy") {
        Text("We keep the searches you save and the messages you send to sellers so that the app can " +
            "show them to you again. We share your contact details only with the seller you write to. " +
            "Ads may use your searches; you can ask us not to sell or share your personal information.")
        Row {
            Text("Do not sell or share my personal information")
            Switch(PrivacyModel.doNotSell, { PrivacyModel.changeSetting(it) },
                Modifier.semantics { contentDescription = "Do not sell" })
        }
    }
}
