/*
 * HTTP client for the app's server, shared through one companion instance. Every call goes through
 * request, which opens a connection on a one-thread dispatcher, adds the stored session token as
 * the Authorization header, sends a JSON body as a POST when one is given, and fails on any status
 * but 200. fetch adds Gson decoding on top and keeps the reified type, so generic results such as
 * lists of strings decode correctly. The session token and one other setting live in the app's
 * preferences, so CarsApp must have started before they are read.
 */
package com.pelroza.androidapp

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelroza.androidapp.mysearches.MySearch
import com.pelroza.androidapp.mysearches.MySearches
import com.pelroza.androidapp.mysearches.NotificationSummary
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

enum class JumpstartLogEvent { Filled, Empty }

enum class JumpstartSlotName(val jumpstartName: String) {
    MBox1("mbox1"), MBox2("mbox2"), MBreaker("mbreaker"), MAdhesion("madhesion")
}

data class Seller(val name: String, val address: String, val phone: String, val rating: Float)
data class HistoryRecord(val date: String, val event: String)
data class PricePoint(val price: Int, val mileage: Int)

data class Listing(
    val id: String,
    val make: String,
    val model: String,
    val year: Int,
    val price: Int,
    val mileage: Int,
    val description: String,
    val images: List<String>,
    val seller: Seller,
    val history: List<HistoryRecord>,
    val similar: List<PricePoint>,
) {
    val title get() = "$year $make $model"
    /**
     * Uses the default locale's grouping separator, so 25000 gives $25,000 in an English locale.
     */
    val priceText get() = "$%,d".format(price)
}

/** One page of results, with the ad unit and targeting the server picked for it. */
data class SearchResponse(val listings: List<Listing>, val adUnitID: String, val targeting: Map<String, String?>)

/**
 * The message names the status and the request path, e.g. HTTP 404 from listing?id=7; logIn reads
 * code to tell a refused log-in from other failures.
 */
class HttpError(val code: Int, path: String) : IOException("HTTP $code from $path")

/** The app's server, reached over HTTP with JSON. */
class Repository {
    /** The server; tests and the start command point it at the stub server. */
    var baseUrl = "http://localhost:8080/"

    /**
     * Stored in preferences under its own key; the setter uses apply, so the write completes in
     * the background.
     */
    var mySearchesSegment: String
        get() = CarsApp.prefs.getString("mySearchesSegment", "")!!
        set(value) = CarsApp.prefs.edit().putString("mySearchesSegment", value).apply()

    /** Set by a successful log-in, and kept across restarts. */
    var sessionToken: String?
        get() = CarsApp.prefs.getString("sessionToken", null)
        /**
         * Only logIn sets the token, and request attaches whatever is stored to every later call.
         */
        private set(value) = CarsApp.prefs.edit().putString("sessionToken", value).apply()

    private val gson = Gson()

    // One request at a time, in the order asked, so a reload asked after a delete sees the delete.
    private val io = Dispatchers.IO.limitedParallelism(1)

    private class MySearchesJson(
        val savedSearches: List<MySearch>,
        val recentSearches: List<MySearch>,
        val notificationSummary: NotificationSummary?,
    )

    private class Token(val token: String)

    private suspend fun <T> request(path: String, body: Any? = null, read: (HttpURLConnection) -> T): T =
        withContext(io) {
            // The path is appended to baseUrl as it is, so callers encode query values themselves.
            val c = URL(baseUrl + path).openConnection() as HttpURLConnection
            sessionToken?.let { c.setRequestProperty("Authorization", it) }
            // With no body, the connection keeps its default GET method.
            if (body != null) {
                c.requestMethod = "POST"
                c.doOutput = true
                c.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            try {
                // Any other status, including other 2xx codes, throws before read sees the stream,
                // and finally disconnects on both paths.
                if (c.responseCode != 200) throw HttpError(c.responseCode, path)
                read(c)
            } finally {
                c.disconnect()
            }
        }

    private suspend inline fun <reified T> fetch(path: String, body: Any? = null): T =
        request(path, body) { c -> c.inputStream.reader().use { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) } }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    suspend fun getDataForMySearches(): MySearches = fetch<MySearchesJson>("mysearches").let {
        MySearches(it.savedSearches.toPersistentList(), it.recentSearches.toPersistentList(), it.notificationSummary)
    }

    suspend fun deleteSavedSearch(id: String) {
        // The empty map is serialised to {} and turns the request into a POST; the response body
        // is not read.
        request("mysearches/delete?id=${encode(id)}", emptyMap<String, String>()) {}
    }

    suspend fun logJumpstartAd(
        event: JumpstartLogEvent,
        targeting: Map<String, String?>?,
        adUnitID: String,
        slot: JumpstartSlotName,
        size: String,
    ) {
        val body = mapOf("event" to event.name, "targeting" to targeting, "adUnitID" to adUnitID,
            "slot" to slot.jumpstartName, "size" to size)
        // Only a log: a failure to send it is logged here, not passed on.
        runCatching { request("adevent", body) {} }.onFailure { Log.w("Repository", "Ad event not sent", it) }
    }

    suspend fun getMakes(): List<String> = fetch("makes")

    suspend fun getModels(make: String): List<String> = fetch("models?make=${encode(make)}")

    /** Runs a search given as a criteria string, as [SearchQuery.criteria] makes it. */
    suspend fun search(criteria: String): SearchResponse = fetch("search?$criteria")

    suspend fun getListing(id: String): Listing = fetch("listing?id=${encode(id)}")

    /**
     * decodeStream returns null when the bytes are not an image, so callers must handle a null
     * bitmap.
     */
    suspend fun getImage(path: String): Bitmap? = request(path) { BitmapFactory.decodeStream(it.inputStream) }

    suspend fun contactSeller(listingID: String, name: String, email: String, message: String) {
        request("message", mapOf("listingID" to listingID, "name" to name, "email" to email, "message" to message)) {}
    }

    suspend fun flagListing(listingID: String, reason: String) {
        request("flag", mapOf("listingID" to listingID, "reason" to reason)) {}
    }

    /** False when the server refuses the e-mail and password. */
    suspend fun logIn(email: String, password: String): Boolean = try {
        // A 200 response stores the returned token in preferences before true is returned.
        sessionToken = fetch<Token>("login", mapOf("email" to email, "password" to password)).token
        true
    } catch (e: HttpError) {
        // Only 401 counts as wrong credentials; other HTTP errors and I/O failures reach the
        // caller.
        if (e.code != 401) throw e
        false
    }

    suspend fun getMyListings(): List<Listing> = fetch("mylistings")

    companion object {
        val shared = Repository()
    }
}
