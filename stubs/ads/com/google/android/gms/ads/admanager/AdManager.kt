// Stand-in for the Google Mobile Ads SDK's Ad Manager classes, which can't be had here: a plain
// box with the word "Ad", answering each load through its listener without any network call.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

class AdManagerAdRequest private constructor(val customTargeting: Map<String, String?>) {
    class Builder {
        private val targeting = mutableMapOf<String, String?>()

        fun addCustomTargeting(key: String, value: String?) = apply { targeting[key] = value }

        fun build() = AdManagerAdRequest(targeting.toMap())
    }
}

class AdManagerAdView(context: Context) : TextView(context) {
    var adListener: AdListener = AdListener()
    private var adSizes: List<AdSize> = emptyList()

    /** Can be set only once, as with the real view. */
    var adUnitId: String? = null
        set(value) {
            check(field == null) { "The ad unit ID can only be set once." }
            field = value
        }

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }

    /**
     * Answers at once on the calling thread and ignores the request, unlike the real SDK, which
     * loads asynchronously over the network.
     */
    fun loadAd(request: AdManagerAdRequest) {
        if (adUnitId.isNullOrEmpty() || adSizes.isEmpty()) {
            adListener.onAdFailedToLoad(LoadAdError(1, "No ad unit or size"))
        } else {
            adListener.onAdLoaded()
        }
    }

    fun resume() {}
}
