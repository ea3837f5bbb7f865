/*
 * Wraps one loaded Pangle interstitial or rewarded ad as a single-use LoadedAd and turns the SDK's
 * interaction events into AdShowCallback calls. show checks and sets the consumed flag first. It
 * then attaches a listener to whichever payload is present and asks the SDK to display it. Revenue
 * is reported as an estimate derived from the eCPM when the ad appears. destroy only marks the ad
 * consumed.
 */
package com.teldevel.pangle

import android.app.Activity
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener

/**
 * If both payloads are given, show uses only the interstitial; if neither is given, show fails
 * with an INTERNAL error.
 */
internal class PangleFullScreenAd(
    override val format: AdFormat,
    override val ecpm: Double,
    private val adUnitId: String,
    private val interstitial: PAGInterstitialAd? = null,
    private val rewarded: PAGRewardedAd? = null,
) : LoadedAd {

    // Set once the ad has been shown or destroyed; a full-screen ad is single-use.
    private var consumed = false

    override val network: AdNetwork = AdNetwork.PANGLE
    override val isReady: Boolean get() = !consumed

    override fun show(activity: Activity, callback: AdShowCallback) {
        if (consumed) {
            callback.onShowFailed(AdError.notReady())
            return
        }
        // The flag is set before the SDK show call, so a second show fails with notReady even if
        // the first never reached onAdShowed.
        consumed = true
        if (interstitial != null) {
            interstitial.setAdInteractionListener(object : PAGInterstitialAdInteractionListener {
                override fun onAdShowed() {
                    callback.onShown()
                    // Revenue is reported right after onShown, once for each onAdShowed the SDK
                    // delivers.
                    callback.onRevenuePaid(estimatedRevenue())
                }
                override fun onAdClicked() { callback.onClicked() }
                override fun onAdDismissed() { callback.onDismissed() }
            })
            interstitial.show(activity)
            return
        }
        if (rewarded != null) {
            rewarded.setAdInteractionListener(object : PAGRewardedAdInteractionListener {
                override fun onAdShowed() {
                    callback.onShown()
                    callback.onRevenuePaid(estimatedRevenue())
                }
                override fun onAdClicked() { callback.onClicked() }
                override fun onAdDismissed() { callback.onDismissed() }
                override fun onUserEarnedReward(item: PAGRewardItem) {
                    callback.onReward(
                        AdReward(
                            amount = item.rewardAmount,
                            type = item.rewardName ?: "",
                            network = network,
                        ),
                    )
                }
                override fun onUserEarnedRewardFail(code: Int, msg: String?) {}
            })
            rewarded.show(activity)
            return
        }
        callback.onShowFailed(AdError(AdError.Code.INTERNAL, "Unknown Pangle payload", network))
    }

    override fun destroy() {
        consumed = true
    }

    /**
     * eCPM is the value per thousand impressions, so one impression is ecpm / 1000; for example,
     * an ecpm of 2.5 gives a revenue of 0.0025.
     */
    private fun estimatedRevenue(): RevenueInfo = RevenueInfo(
        network = network,
        format = format,
        adUnitId = adUnitId,
        revenue = ecpm / 1000.0,
        precision = RevenueInfo.Precision.ESTIMATED,
    )
}
