// Stand-in for the app's server, which can't be had here: a small working replacement that
// serves the data in stubs/server/data.json over HTTP on loopback. It filters and sorts the
// listings, records recent searches, deletes saved searches, checks log-ins, and records (and
// prints) messages, flags and ad events. Tests and the start command run it in-process.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID

class StubServer {
    private class Seller(val id: String, val name: String, val address: String, val phone: String,
                         val rating: Float, val email: String, val password: String)
    private class Car(val id: String, val make: String, val model: String, val year: Int, val price: Int,
                      val mileage: Int, val listed: String, val sellerId: String, val images: List<String>,
                      val description: String, val history: List<Map<String, String>>)
    private class Saved(val id: String, val title: String, val shortTitle: String, val criteria: String,
                        val date: String, val lastViewed: String)
    private class Data(val adUnitID: String, val sellers: List<Seller>, val listings: List<Car>,
                       val savedSearches: MutableList<Saved>)

    private val gson = Gson()
    private val dir = File("stubs/server")
    private val data = gson.fromJson(File(dir, "data.json").readText(), Data::class.java)
    private val recent = mutableListOf<Saved>()
    private val sessions = mutableMapOf<String, Seller>()

    /** Everything the app sent to be kept: messages, flags and ad events. */
    val records = mutableListOf<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> synchronized(this@StubServer) { handle(exchange) } }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    private fun params(query: String?) = query.orEmpty().split("&").filter { "=" in it }.associate {
        it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun matches(car: Car, criteria: Map<String, String>) =
        criteria["make"].let { it == null || it == car.make } &&
            criteria["model"].let { it == null || it == car.model } &&
            car.year >= (criteria["yearMin"]?.toInt() ?: 0) && car.year <= (criteria["yearMax"]?.toInt() ?: 9999)

    private fun search(criteria: String): List<Car> {
        val values = params(criteria)
        val found = data.listings.filter { matches(it, values) }
        return when (values["sort"]) {
            "PriceLow" -> found.sortedBy { it.price }
            "PriceHigh" -> found.sortedByDescending { it.price }
            "MileageLow" -> found.sortedBy { it.mileage }
            else -> found.sortedByDescending { it.listed }
        }
    }

    private fun full(car: Car): Map<String, Any> {
        val seller = data.sellers.first { it.id == car.sellerId }
        return mapOf(
            "id" to car.id, "make" to car.make, "model" to car.model, "year" to car.year, "price" to car.price,
            "mileage" to car.mileage, "description" to car.description, "images" to car.images.map { "images/$it" },
            "seller" to mapOf("name" to seller.name, "address" to seller.address, "phone" to seller.phone, "rating" to seller.rating),
            "history" to car.history,
            "similar" to data.listings.filter { it.make == car.make && it.id != car.id }
                .map { mapOf("price" to it.price, "mileage" to it.mileage) },
        )
    }

    private fun formatDate(date: String) = LocalDate.parse(date).format(DateTimeFormatter.ofPattern("MMM d, yyyy"))

    /** How many of the search's listings came after it was last viewed. */
    private fun fresh(s: Saved) = search(s.criteria).count { it.listed > s.lastViewed }

    private fun mySearch(s: Saved, isRecent: Boolean): Map<String, Any?> {
        val fresh = fresh(s)
        return mapOf(
            "id" to s.id, "searchTitle" to s.title, "shortSearchTitle" to s.shortTitle, "criteriaString" to s.criteria,
            "formattedDate" to formatDate(s.date), "isActive" to !isRecent, "isRecent" to isRecent,
            "editSearchString" to "search?${s.criteria}",
            "notifString" to if (isRecent || fresh == 0) null else "$fresh new",
        )
    }

    private fun mySearches(): Map<String, Any> {
        val saved = data.savedSearches.map { mySearch(it, false) }
        val fresh = data.savedSearches.map(::fresh)
        return mapOf(
            "savedSearches" to saved,
            "recentSearches" to recent.map { mySearch(it, true) },
            "notificationSummary" to mapOf("total" to fresh.sum(), "searches" to fresh.count { it > 0 }, "listings" to fresh.sum()),
        )
    }

    private fun recordSearch(criteria: String) {
        val values = params(criteria)
        val title = listOfNotNull(values["make"] ?: "Any make", values["model"]).joinToString(" ")
        recent.removeAll { it.criteria == criteria }
        val today = LocalDate.now().toString()
        recent.add(0, Saved("r" + UUID.randomUUID(), title, values["model"] ?: values["make"] ?: "All", criteria, today, today))
    }

    private fun record(kind: String, body: String) {
        records.add("$kind $body")
        println("stub server: $kind $body")
    }

    private fun handle(exchange: HttpExchange) {
        val query = params(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.reader().readText()
        val fields = gson.fromJson(body.ifEmpty { "{}" }, Map::class.java)
        val seller = sessions[exchange.requestHeaders.getFirst("Authorization")]
        val path = exchange.requestURI.path.removePrefix("/")
        val (code, answer) = when (path) {
            "makes" -> 200 to data.listings.map { it.make }.distinct().sorted()
            "models" -> 200 to data.listings.filter { it.make == query["make"] }.map { it.model }.distinct().sorted()
            "search" -> {
                val criteria = exchange.requestURI.rawQuery.orEmpty()
                recordSearch(criteria)
                200 to mapOf("listings" to search(criteria).map(::full), "adUnitID" to data.adUnitID,
                    "targeting" to mapOf("make" to params(criteria)["make"], "page" to "srp"))
            }
            "listing" -> data.listings.find { it.id == query["id"] }?.let { 200 to full(it) } ?: (404 to "no such listing")
            "mysearches" -> 200 to mySearches()
            "mysearches/delete" ->
                if (data.savedSearches.removeIf { it.id == query["id"] }) 200 to "deleted" else 404 to "no such search"
            "login" -> data.sellers.find { it.email == fields["email"] && it.password == fields["password"] }
                ?.let { s -> UUID.randomUUID().toString().also { sessions[it] = s }.let { 200 to mapOf("token" to it) } }
                ?: (401 to "wrong e-mail or password")
            "mylistings" -> seller?.let { s -> 200 to data.listings.filter { it.sellerId == s.id }.map(::full) }
                ?: (401 to "not logged in")
            "message", "flag" ->
                if (fields.values.any { it == null || it.toString().isBlank() }) 400 to "empty field"
                else 200 to "recorded".also { record(path, body) }
            "adevent" -> 200 to "recorded".also { record(path, body) }
            else -> {
                val file = File(dir, path)
                if (path.startsWith("images/") && file.isFile) {
                    exchange.sendResponseHeaders(200, file.length())
                    exchange.responseBody.use { it.write(file.readBytes()) }
                    return
                }
                404 to "not found"
            }
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
