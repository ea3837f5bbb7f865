// Stand-in for the AppLovin MAX SDK's full-screen ads and banner view (an ad service, not
// rebuilt). A blank ad unit id fails with MAX's no-fill code 204; any other one loads. A show
// reports displayed (revenue 0), a reward of 1 for rewarded ads, then hidden.
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

private const val NO_FILL = 204

private fun load(adUnitId: String, listener: MaxAdListener?): Boolean {
    if (adUnitId.isBlank()) {
        listener?.onAdLoadFailed(adUnitId, MaxError(NO_FILL, "No ad unit id"))
        return false
    }
    listener?.onAdLoaded(MaxAd(adUnitId, 0.0))
    return true
}

open class MaxFullScreenAd internal constructor(val adUnitId: String) {
    protected var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    var isReady = false
        private set

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    /**
     * Reports the load result before returning, unlike the MAX SDK, which loads over the network
     * and calls the listener back later.
     */
    fun loadAd() {
        isReady = load(adUnitId, adListener)
    }

    fun showAd(activity: Activity) {
        if (!isReady) return
        isReady = false
        val ad = MaxAd(adUnitId, 0.0)
        adListener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
        (adListener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward(1, "reward"))
        adListener?.onAdHidden(ad)
    }

    fun destroy() {
        isReady = false
    }
}

class MaxInterstitialAd(adUnitId: String) : MaxFullScreenAd(adUnitId) {
    fun setListener(listener: MaxAdListener) {
        adListener = listener
    }
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullScreenAd(adUnitId) {
    fun setListener(listener: MaxRewardedAdListener) {
        adListener = listener
    }

    companion object {
        /**
         * Each call builds a new ad in this stub, unlike MAX, where getInstance gives one shared
         * rewarded ad for each ad unit id.
         */
        fun getInstance(adUnitId: String) = MaxRewardedAd(adUnitId)
    }
}

class MaxAdView(val adUnitId: String, context: Context) : View(context) {
    private var listener: MaxAdViewAdListener? = null
    var destroyed = false
        private set

    fun setListener(listener: MaxAdViewAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        load(adUnitId, listener)
    }

    fun destroy() {
        destroyed = true
    }
}
