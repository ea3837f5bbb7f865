// Stand-in for the Google Mobile Ads SDK banner (an ad service, not rebuilt): a plain View that
// loads when its unit id is not blank and then reports a paid event of 0.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var size: AdSize? = null
    private var paidListener: OnPaidEventListener? = null
    var destroyed = false
        private set

    fun setAdSize(adSize: AdSize) {
        size = adSize
    }

    fun getAdSize(): AdSize? = size

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    /**
     * Calls the listener before returning, unlike the Google Mobile Ads SDK, which loads over the
     * network and reports later.
     */
    fun loadAd(request: AdRequest) {
        if (adUnitId.isBlank()) {
            adListener?.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id is blank"))
            return
        }
        adListener?.onAdLoaded()
        paidListener?.onPaidEvent(AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 0))
    }

    fun destroy() {
        destroyed = true
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

data class AdSize(val width: Int, val height: Int) {
    companion object {
        const val FULL_WIDTH = -1
        val BANNER = AdSize(320, 50)
        val LARGE_BANNER = AdSize(320, 100)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
        val LEADERBOARD = AdSize(728, 90)

        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            val dp = if (width == FULL_WIDTH) (metrics.widthPixels / metrics.density).toInt() else width
            return AdSize(dp, maxOf(50, dp / 8))
        }
    }
}
