/*
 * Adapts a Meta interstitial or rewarded video ad to LoadedAd, forwarding Meta listener events to
 * the AdShowCallback given to show. The consumed flag allows only one show. Destroy blocks further
 * shows, drops the callback and destroys the wrapped ads. Revenue is estimated from the ecpm
 * passed in rather than read from the SDK.
 */
package com.teldevel.meta

import android.app.Activity
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward
import com.facebook.ads.Ad
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

internal class MetaFullScreenAd(
    override val format: AdFormat,
    override val ecpm: Double,
    private val adUnitId: String,
    private val interstitial: InterstitialAd? = null,
    private val rewarded: RewardedVideoAd? = null,
) : LoadedAd, InterstitialAdListener, RewardedVideoAdListener {

    override val network = AdNetwork.META
    private var consumed = false
    private var showCallback: AdShowCallback? = null

    /**
     * Uses the SDK's isAdLoaded on either wrapped ad, and turns false once the ad is consumed.
     */
    override val isReady: Boolean get() {
        if (consumed) return false
        return interstitial?.isAdLoaded == true || rewarded?.isAdLoaded == true
    }

    override fun show(activity: Activity, callback: AdShowCallback) {
        if (!isReady) {
            callback.onShowFailed(AdError.notReady())
            return
        }
        consumed = true
        showCallback = callback
        interstitial?.show()
        rewarded?.show()
    }

    override fun destroy() {
        consumed = true
        showCallback = null
        interstitial?.destroy()
        rewarded?.destroy()
    }

    // --- InterstitialAdListener ---
    override fun onError(ad: Ad?, error: com.facebook.ads.AdError) {
        // Any error is mapped to SHOW_FAILED, and before show the callback is null so the error is
        // dropped.
        showCallback?.onShowFailed(AdError(AdError.Code.SHOW_FAILED, "Meta display failed: ${error.errorMessage}", network))
    }

    override fun onAdLoaded(ad: Ad?) {}

    override fun onAdClicked(ad: Ad?) { showCallback?.onClicked() }

    /**
     * The impression log counts as the shown moment and triggers one estimated revenue report per
     * impression.
     */
    override fun onLoggingImpression(ad: Ad?) {
        showCallback?.onShown()
        showCallback?.onRevenuePaid(estimatedRevenue())
    }

    override fun onInterstitialDisplayed(ad: Ad?) {}

    override fun onInterstitialDismissed(ad: Ad?) { showCallback?.onDismissed() }

    // --- RewardedVideoAdListener ---
    override fun onRewardedVideoCompleted() {
        // A fixed amount of 1 is granted per completed video.
        showCallback?.onReward(AdReward(amount = 1, type = "", network = network))
    }

    override fun onRewardedVideoClosed() { showCallback?.onDismissed() }

    /**
     * ecpm is revenue per thousand impressions, so one impression earns ecpm / 1000; for example,
     * an ecpm of 2.5 gives 0.0025.
     */
    private fun estimatedRevenue() = RevenueInfo(
        network = network, format = format, adUnitId = adUnitId,
        revenue = ecpm / 1000.0, precision = RevenueInfo.Precision.ESTIMATED,
    )
}
