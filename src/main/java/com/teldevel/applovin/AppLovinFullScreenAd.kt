/*
 * Wraps a loaded AppLovin MAX interstitial or rewarded ad and implements the MAX full-screen and
 * rewarded listener interfaces. show() checks readiness, marks the ad consumed, stores the
 * caller's AdShowCallback and shows whichever ad object is held. Later listener events reach the
 * caller only through that stored callback. destroy() clears the callback and destroys both ad
 * objects, and the load callbacks are ignored.
 */
package com.teldevel.applovin

import android.app.Activity
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

/**
 * Wrapper cho interstitial / rewarded AppLovin. Một instance giữ một [MaxInterstitialAd] HOẶC
 * một [MaxRewardedAd]; đóng vai trò listener của ad object đó để nhận callback show.
 */
internal class AppLovinFullScreenAd(
    override val format: AdFormat,
    override val ecpm: Double,
    private val adUnitId: String,
    private val interstitial: MaxInterstitialAd? = null,
    private val rewarded: MaxRewardedAd? = null,
) : LoadedAd, MaxAdListener, MaxRewardedAdListener {
    override val network: AdNetwork = AdNetwork.APPLOVIN
    private var consumed = false
    private var showCallback: AdShowCallback? = null

    /**
     * The ad is ready only while it is not consumed and a held SDK ad reports ready; with neither
     * ad object given, it is never ready.
     */
    override val isReady: Boolean
        get() = !consumed && ((interstitial?.isReady == true) || (rewarded?.isReady == true))

    override fun show(activity: Activity, callback: AdShowCallback) {
        if (!isReady) {
            callback.onShowFailed(AdError.notReady())
            return
        }
        consumed = true
        // The callback is stored before showAd, so the display events that follow can reach it.
        showCallback = callback
        // Both calls are null-safe, so only the ad object that was passed in is shown.
        interstitial?.showAd(activity)
        rewarded?.showAd(activity)
    }

    override fun destroy() {
        consumed = true
        // Clearing the callback makes any later listener events no-ops.
        showCallback = null
        interstitial?.destroy()
        rewarded?.destroy()
    }

    // --- Full-screen listener ---

    override fun onAdDisplayed(ad: MaxAd) {
        // Revenue is reported once on display, and the MAX revenue value is marked as EXACT
        // precision.
        showCallback?.onShown()
        showCallback?.onRevenuePaid(ad.toRevenueInfo())
    }

    override fun onAdClicked(ad: MaxAd) {
        showCallback?.onClicked()
    }

    override fun onAdHidden(ad: MaxAd) {
        showCallback?.onDismissed()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        showCallback?.onShowFailed(
            AdError(
                code = AdError.Code.SHOW_FAILED,
                message = "MAX display failed: ${error.message}",
                network = network,
            )
        )
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // The MAX reward label becomes the AdReward type.
        showCallback?.onReward(AdReward(reward.amount, reward.label, network))
    }

    private fun MaxAd.toRevenueInfo(): RevenueInfo = RevenueInfo(
        network = this@AppLovinFullScreenAd.network,
        format = this@AppLovinFullScreenAd.format,
        adUnitId = this@AppLovinFullScreenAd.adUnitId,
        revenue = revenue,
        precision = RevenueInfo.Precision.EXACT,
    )

    // Load callbacks are not used by this wrapper.
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) = Unit

    override fun onAdLoaded(ad: MaxAd) = Unit
}
