/*
 * Holds the My Searches screen state for Compose: the selected segment and the loaded searches.
 * The segment is also written into the shared repository, and a new instance starts from that
 * value. reloadMySearches fetches data from the repository in viewModelScope and stores it. A
 * failure is logged and, outside release builds, sendDevEmail turns it into a stack-trace report
 * that composeEmail hands to an email app. removeSavedSearch only deletes through the repository,
 * so the list changes on the next reload.
 */
package com.pelroza.androidapp.mysearches

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelroza.androidapp.CarsApp
import com.pelroza.androidapp.Repository
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class MySearchesViewModel : ViewModel() {

    private val repo = Repository.shared

    private val segmentState = mutableStateOf("")
    /**
     * Setting this updates the Compose state and the repository copy together, so they stay in
     * step.
     */
    var currentSegment: String
        get() = segmentState.value
        set(value) {
            segmentState.value = value
            repo.mySearchesSegment = value
        }

    /**
     * neverEqualPolicy makes every assignment notify observers, even when the same or an equal
     * object is assigned again.
     */
    private val mySearchesState = mutableStateOf<MySearches?>(null, neverEqualPolicy())
    var mySearches: MySearches?
        get() = mySearchesState.value
        set(value) {
            mySearchesState.value = value
        }

    init {
        // This writes the state directly, not through the setter, so the "Saved" default is not
        // stored back into the repository.
        segmentState.value = repo.mySearchesSegment
        if (segmentState.value.isEmpty()) {
            segmentState.value = "Saved"
        }
    }

    fun reloadMySearches() {
        viewModelScope.launch {
            try {
                // The counts before and after are taken only for the log line. Each is null if
                // nothing has been loaded yet.
                val numSearches = mySearches?.savedSearches?.count()
                mySearches = repo.getDataForMySearches()
                val numSearchesAfter = mySearches?.savedSearches?.count()
                Log.e("MySearchesVM", "reloadMySearches returned, $numSearches -> $numSearchesAfter")
            }
            catch (error: Throwable) {
                // Leaving the screen cancels the reload; that is no error to report.
                if (error is CancellationException) throw error
                Log.e("MySearchesVM", "Error in reloadMySearches", error)
                // Outside release builds, mail the error report to the developers
                if (!CarsApp.isRelease)
                    sendDevEmail(error)
            }
        }
    }

    fun removeSavedSearch(searchID: String) {
        viewModelScope.launch {
            // Only the repository changes here; mySearches keeps the old list until the next
            // reload. A failed delete leaves the search on the server, so that reload shows it.
            try {
                repo.deleteSavedSearch(searchID)
            } catch (error: IOException) {
                Log.e("MySearchesVM", "Error in removeSavedSearch", error)
            }
        }
    }

    fun composeEmail(
        recipient: String,
        subject: String,
        body: String
    ) {
        // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
        // carries the recipient, subject and body.
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        emailIntent.selector = selectorIntent

        // This throws if the global app has not been set.
        val currentContext = CarsApp.globalApp!!
        ContextCompat.startActivity(currentContext, emailIntent, null)
    }

    fun sendDevEmail(t: Throwable) {
        val tw = StringWriter()
        val writer = PrintWriter(tw)

        writer.println("Exception caught in MySearchesViewModel.reloadMySearches")
        writer.println("Class : ${t::class.java}")
        writer.println("Message : ${t.message}")

        writer.println("Stacktrace:")
        // The stack trace is written into the same StringWriter, so errorMsg holds the whole
        // report.
        t.printStackTrace(writer)
        writer.println("--- --- ---")
        writer.flush()
        writer.close()
        val errorMsg = tw.toString()

        Log.i("MySearchesVM", "Got message ${errorMsg.length}")
        Log.i("MySearchesVM", "Message: $errorMsg")
        composeEmail("developer@company.example", "Error", errorMsg)
    }
}
