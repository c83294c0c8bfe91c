/*
 * Holds the ad views for a search-results screen: five medium-rectangle views shown in the list
 * and one banner view used for the MAdhesion slot. provideContext builds these views once. loadAds
 * then gives them the ad unit ID and targeting. An in-list cell sends its request only once it has
 * both an ad unit ID and a call to adInListEnterComposition, so those two calls may come in either
 * order. Listeners report fill and empty results through logAdEvent, which reads the model's
 * current targeting and adUnitID.
 */
package com.pelroza.androidapp.ads

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.pelroza.androidapp.CarsApp
import com.pelroza.androidapp.JumpstartLogEvent
import com.pelroza.androidapp.JumpstartSlotName
import com.pelroza.androidapp.Repository
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SRPAdModel {
    private var countLoadAdsCalls = 0
    private var hasLoadedAds = false
    private var hasProvidedContext = false

    private val testAdUnitID = "ca-app-pub-3940256099942544/2247696110"
    private val testBannerAdUnitID = "ca-app-pub-3940256099942544/6300978111"

    private val bannerAdUnitID = "ca-app-pub-0000000000000000/0000000000"

    private val nativeAdUnitID = "ca-app-pub-0000000000000000/1111111111"

    /**
     * Compose state; nothing in this class reads or writes it after creation.
     */
    private val bannerViewLoaded = mutableStateOf(false)

    /**
     * Internal state for in-list ads.
     */
    inner class InResultsAdCellInfo(
        val view: AdManagerAdView,
        private val index: Int,
        private val adSize: AdSize,
        private var targeting: Map<String, String?>? = null,
        private var adUnitID: String? = null,
        var hasEnteredComposition: Boolean = false,
        private var hasSentAdRequest: Boolean = false,
    ) {
        // Sends at most one request per cell, and only when all three conditions hold, so repeated
        // calls from loadAds and from composition are harmless. Cell index 0 maps to MBox1, index
        // 1 to MBox2, and indexes 2 to 4 to MBreaker.
        fun requestAdWhenReady() {
            if (!hasSentAdRequest && hasEnteredComposition && adUnitID != null) {
                val slot = when (index) {
                    0 -> JumpstartSlotName.MBox1
                    1 -> JumpstartSlotName.MBox2
                    else -> JumpstartSlotName.MBreaker
                }
                val req = makeAdRequest(targeting, slot = slot)
                this.view.adListener = MyAdListener(slot, adSize.toString())
                this.view.loadAd(req)
                hasSentAdRequest = true
                Log.d("SRPAdModel", "Called view.loadAd(req) for AdCell index=$index, slot=$slot")
            }
        }

        // Stores the unit and targeting for a later requestAdWhenReady, and also sets the ID on
        // the view itself, which the view needs before loadAd.
        fun setUnitAndTargeting(adUnitID: String, targeting: Map<String, String?>?) {
            this.adUnitID = adUnitID
            this.targeting = targeting
            this.view.adUnitId = adUnitID

            Log.d("SRPAdModel", "Set adUnitId on view to: '$adUnitID'")
        }
    }

    /**
     * Empty until provideContext runs, and holds five cells after that.
     */
    private val adCellInfoList = mutableStateOf<PersistentList<InResultsAdCellInfo>>(persistentListOf())

    // Set when provideContext() is called
    private var bannerView: AdManagerAdView? = null
        private set // can't set from outside

    /**
     * Runs the logging call in GlobalScope so the ad callback does not wait on the repository. It
     * uses the model's targeting and adUnitID at the moment the event fires, not at the moment of
     * the request.
     */
    private fun logAdEvent(event: JumpstartLogEvent, size: String, slot: JumpstartSlotName) {
        GlobalScope.launch {
            Repository.shared.logJumpstartAd(event, targeting, adUnitID, slot, size)
        }
    }

    /**
     * AdListener to log events, and optionally set isLoaded.
     */
    private inner class MyAdListener(
        private val slot: JumpstartSlotName,
        private val size: String,
        private val isLoaded: MutableState<Boolean>? = null,
    ) : AdListener() {
        /**
         * Adds this listener's slot and size to the outer logAdEvent call.
         */
        private fun logAdEvent(event: JumpstartLogEvent) {
            this@SRPAdModel.logAdEvent(event, size, slot)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // Only a listener built with a state receives the loaded flag; both listeners created
            // here pass none.
            isLoaded?.value = true
            logAdEvent(JumpstartLogEvent.Filled)
        }

        override fun onAdFailedToLoad(err: LoadAdError) {
            super.onAdFailedToLoad(err)
            logAdEvent(JumpstartLogEvent.Empty)
        }
    }

    /**
     * Requires provideContext to have run first, because with an empty list the size is zero and
     * the modulo throws. For example, absolute index 7 gives 7 % 5 = 2, which is cell 2 in the
     * MBreaker slot.
     */
    fun adInListEnterComposition(index: Int) {
        val size = adCellInfoList.value.size
        val idx = index % size // (logically the index passed is absolute, but we do a local index in the cell info array)

        adCellInfoList.value[idx].apply {
            hasEnteredComposition = true
            requestAdWhenReady() // this will only do it if it hasn't been called yet
        }
    }

    /**
     * Access to the banner view, so it can be added to an AndroidView(), etc.
     */
    fun getBannerView() = bannerView

    /**
     * Uses the same modulo as adInListEnterComposition, so list positions 2, 7 and 12 all share
     * one view.
     */
    fun getViewInList(index: Int): AdManagerAdView {
        val size = adCellInfoList.value.size
        return adCellInfoList.value[index % size].view // % as <index> will by ever increasing
    }

    var targeting = emptyMap<String, String?>()
        private set

    private var adUnitID: String = ""

    fun loadAds(adUnitID: String, targeting: Map<String, String?>?) {
        Log.d("SRPAdModel", "loadAds (${++countLoadAdsCalls})- $adUnitID")

        // Ads load once. Later calls only log, even if they pass a different ID or targeting.
        if (hasLoadedAds) return

        // An empty ID leaves hasLoadedAds false, so a later call with a real ID can still load.
        // Calling this before provideContext sets the flag while there are no views to load.
        if (adUnitID.isNotEmpty()) {
            hasLoadedAds = true

            // Only the first ".dfp" is replaced, so "a.dfp.b" becomes "a.droid.app.mob.b".
            val useAdUnitID = adUnitID.replaceFirst(".dfp", ".droid.app.mob")

            // The "banner" ad is used for MAdhesion
            bannerView?.let {
                Log.i("SRPAdModel", "Setting banner adUnitID $useAdUnitID, and making a request (${it.adUnitId}). ID from server: $adUnitID")
                try {
                    it.adUnitId = useAdUnitID
                } catch (e: IllegalStateException) {
                    Log.e("SRPAdModel", "Oops. Setting ad unit 2x ~ ${e.message}")
                }
                val req = makeAdRequest(targeting, slot = JumpstartSlotName.MAdhesion)
                it.loadAd(req)
            }

            // Set ad unit for the in-list cells
            adCellInfoList.value.forEach {
                it.setUnitAndTargeting(adUnitID = useAdUnitID, targeting = targeting)
                it.requestAdWhenReady()
            }

            this.adUnitID = useAdUnitID
            this.targeting = targeting ?: emptyMap()
        }
    }

    fun provideContext(context: Context) {
        if (hasProvidedContext) return

        // Builds cells 0 to 4, and their positions match the index each one uses to pick its slot.
        adCellInfoList.value = (0..4).map { index ->
            val adManagerAdView = AdManagerAdView(context)
            val adSize = AdSize.MEDIUM_RECTANGLE
            adManagerAdView.setAdSizes(adSize)
            InResultsAdCellInfo(adManagerAdView, index, adSize)
        }.toPersistentList()

        AdManagerAdView(context).let {
            val adSize = AdSize.BANNER
            it.setAdSizes(adSize)
            it.adListener = MyAdListener(slot = JumpstartSlotName.MAdhesion, size = adSize.toString())
            // Resumes the banner before loadAds requests an ad for it.
            it.resume()
            bannerView = it
        }

        // Set last, so any later call returns early and does not replace views that may already be
        // on screen.
        hasProvidedContext = true
    }

    companion object {
        // Builds an ad request with the given custom targeting and slot
        fun makeAdRequest(targeting: Map<String, String?>?, slot: JumpstartSlotName): AdManagerAdRequest {
            val builder = AdManagerAdRequest.Builder()

            // A null targeting map adds nothing at this step.
            targeting?.forEach { (name, value) ->
                builder.addCustomTargeting(name, value)
                Log.d("SRPAdModel", "Added custom targeting $name : $value")
            }

            // Debug builds, or builds with forceTestJumpstart set, add the test marker to every
            // request from this method.
            if (!CarsApp.isRelease || CarsApp.forceTestJumpstart) {
                Log.d("SRPAdModel", "Adding test=jumpstart to ad targetting")
                builder.addCustomTargeting("test", "jumpstart")
            }

            // Add our ad slot
            builder.addCustomTargeting("slot", slot.jumpstartName)

            return builder.build()
        }
    }
}
