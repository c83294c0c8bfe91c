/*
 * Screens about one listing: the summary, photos, description, seller, contact and flag forms,
 * price chart and history. Most of them wrap their content in WithListing, so each screen fetches
 * the listing by id itself. The two forms keep their field and status text in remembered state.
 * They send through the shared Repository in a coroutine tied to the screen and turn any failure
 * into a status message. The price chart uses the plot package to plot price against mileage, with
 * similar cars and this one.
 */
package com.pelroza.androidapp.details

import android.graphics.PointF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalFontLoader
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pelroza.androidapp.Listing
import com.pelroza.androidapp.NavRoutes
import com.pelroza.androidapp.Repository
import com.pelroza.androidapp.plot.DotsRenderer
import com.pelroza.androidapp.plot.PlotLayout
import com.pelroza.androidapp.plot.ScatterPlotData
import com.pelroza.androidapp.pushListingDescription
import com.pelroza.androidapp.settings.SettingsViewModel
import com.pelroza.androidapp.ui.CarsAppColors
import com.pelroza.androidapp.ui.DealerRatingDisplay
import com.pelroza.androidapp.ui.LinkButton
import com.pelroza.androidapp.ui.Loaded
import com.pelroza.androidapp.ui.Screen
import kotlinx.coroutines.launch

/** Loads the listing [id] and shows [content] for it. */
@Composable
private fun WithListing(id: String, content: @Composable (Listing) -> Unit) {
    Loaded(id, { Repository.shared.getListing(id) }, content)
}

@Composable
fun ListingDetailsScreen(nav: NavHostController, id: String) {
    // A fresh settings model for each details screen, remembered so it survives recomposition; it
    // formats the mileage.
    val settings = remember { SettingsViewModel() }
    WithListing(id) { listing ->
        Screen(listing.title) {
            Text(listing.priceText)
            Text("Mileage: ${settings.mileageText(listing.mileage)}")
            Text("Seller: ${listing.seller.name}")
            // Each button passes the same listing id on, so the next screen fetches the listing
            // again.
            LinkButton("Photos (${listing.images.size})") { nav.navigate(NavRoutes.ListingImages.fillArg(id)) }
            LinkButton("Description") { nav.pushListingDescription(id) }
            LinkButton("Seller info") { nav.navigate(NavRoutes.SellerInfo.fillArg(id)) }
            LinkButton("Contact seller") { nav.navigate(NavRoutes.ContactSellerScreen.fillArg(id)) }
            LinkButton("Flag listing") { nav.navigate(NavRoutes.FlagListing.fillArg(id)) }
            LinkButton("Price chart") { nav.navigate(NavRoutes.PriceChart.fillArg(id)) }
            LinkButton("Car history") { nav.navigate(NavRoutes.CarHistory.fillArg(id)) }
            LinkButton("Auto loan and insurance") { nav.navigate("AutoLoanAndInsurance") }
        }
    }
}

@Composable
fun ListingImagesScreen(nav: NavHostController, id: String) {
    WithListing(id) { listing ->
        Screen("Photos") {
            // Every photo loads on its own; a null bitmap leaves its slot empty, and the
            // description counts photos from 1.
            listing.images.forEachIndexed { n, path ->
                Loaded(path, { Repository.shared.getImage(path) }) { bitmap ->
                    bitmap?.let { Image(it.asImageBitmap(), "Photo ${n + 1}", Modifier.fillMaxWidth()) }
                }
            }
        }
    }
}

@Composable
fun ListingDescriptionScreen(nav: NavHostController, id: String) {
    WithListing(id) { Screen("Description") { Text(it.description) } }
}

@Composable
fun SellerInfoScreen(nav: NavHostController, id: String) {
    WithListing(id) { listing ->
        val seller = listing.seller
        Screen(seller.name) {
            Text(seller.address)
            Text("Phone: ${seller.phone}")
            DealerRatingDisplay(seller.rating)
            // toInt truncates, so a rating of 87.9 reads as 87 out of 100.
            Text("Rated ${seller.rating.toInt()} out of 100")
        }
    }
}

@Composable
fun ContactSellerScreen(nav: NavHostController, id: String) {
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Screen("Contact seller") {
        TextField(name, { name = it }, label = { Text("Name") })
        TextField(email, { email = it }, label = { Text("E-mail") })
        TextField(message, { message = it }, label = { Text("Message") })
        LinkButton("Send") {
            // Blank fields stop the send with a prompt, and no request is made.
            if (listOf(name, email, message).any { it.isBlank() }) {
                status = "Please fill in your name, e-mail and message."
                return@LinkButton
            }
            // The coroutine belongs to the composition's scope, so leaving the screen cancels a
            // send still running; any exception, including a status other than 200, shows the
            // failure text.
            scope.launch {
                status = if (runCatching { Repository.shared.contactSeller(id, name, email, message) }.isSuccess)
                    "Your message was sent." else "Couldn't reach the server."
            }
        }
        Text(status)
    }
}

@Composable
fun FlagListingScreen(nav: NavHostController, id: String) {
    // Starts as the prompt and is replaced by the outcome of a flag request.
    var status by remember { mutableStateOf("Why should this listing be looked at?") }
    val scope = rememberCoroutineScope()
    Screen("Flag listing") {
        listOf("Already sold", "Wrong price or details", "Suspected fraud").forEach { reason ->
            LinkButton(reason) {
                // Each tap starts its own request, and the status shows the result of whichever
                // one finishes last.
                scope.launch {
                    status = if (runCatching { Repository.shared.flagListing(id, reason) }.isSuccess)
                        "Thank you: the listing was flagged as \"$reason\"." else "Couldn't reach the server."
                }
            }
        }
        Text(status)
    }
}

@Composable
fun PriceChartScreen(nav: NavHostController, id: String) {
    // The font loader is read here because composition locals can only be read in composable code,
    // and the Canvas lambda that uses it is not composable.
    val fontLoader = LocalFontLoader.current
    // In the axis labels, 45999 miles shows as 45k mi because toInt truncates, and a price of
    // 18500 shows as $18,500.
    WithListing(id) { listing ->
        val data = ScatterPlotData(
            listOf(
                listing.similar.map { PointF(it.mileage.toFloat(), it.price.toFloat()) } to DotsRenderer(Color.Gray, 4.dp),
                listOf(PointF(listing.mileage.toFloat(), listing.price.toFloat())) to DotsRenderer(CarsAppColors.mainOrange, 6.dp),
            ),
            xLabel = { "${(it / 1000).toInt()}k mi" },
            yLabel = { "$%,d".format(it.toInt()) },
        )
        Screen("Price against mileage") {
            Text("This car in orange, similar ${listing.make} cars in grey.")
            // Canvas draws in call order, so the axes and grid go down first, the points over them
            // and the labels last.
            Canvas(Modifier.fillMaxWidth().height(300.dp)) {
                PlotLayout(data, size, this, fontLoader).apply {
                    drawAxes(this@Canvas)
                    drawGridLines(this@Canvas)
                    drawPoints(this@Canvas, 1f)
                    drawXAxisLabels(this@Canvas)
                    drawYAxisLabels(this@Canvas)
                }
            }
        }
    }
}

@Composable
fun CarHistoryScreen(nav: NavHostController, id: String) {
    WithListing(id) { listing ->
        Screen("Car history") {
            // One line per record, in the order the server returned them.
            listing.history.forEach { Text("${it.date}: ${it.event}") }
        }
    }
}
