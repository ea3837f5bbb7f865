/*
 * Adapts a LevelPlay interstitial or rewarded ad to LoadedAd and relays LevelPlay listener events
 * to the AdShowCallback given to show. That callback is stored only when show succeeds and is
 * cleared by destroy, so events arriving before show or after destroy are dropped. The consumed
 * flag allows at most one show per instance.
 */
package com.teldevel.ironsource

import android.app.Activity
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

internal class IronSourceFullScreenAd(
    override val format: AdFormat,
    override val ecpm: Double,
    private val adUnitId: String,
    private val interstitial: LevelPlayInterstitialAd? = null,
    private val rewarded: LevelPlayRewardedAd? = null,
) : LoadedAd, LevelPlayInterstitialAdListener, LevelPlayRewardedAdListener {

    override val network = AdNetwork.IRONSOURCE
    /**
     * Set by a successful show or by destroy, and never reset.
     */
    private var consumed = false
    private var showCallback: AdShowCallback? = null

    /**
     * Needs at least one of the two wrapped ads to report ready, so with neither supplied it is
     * always false.
     */
    override val isReady: Boolean get() {
        if (consumed) return false
        return interstitial?.isAdReady() == true || rewarded?.isAdReady() == true
    }

    override fun show(activity: Activity, callback: AdShowCallback) {
        if (!isReady) {
            callback.onShowFailed(AdError.notReady())
            return
        }
        // Marked consumed before calling the SDK, so a second show fails with notReady even if the
        // first display never completes.
        consumed = true
        showCallback = callback
        // Both are attempted, and whichever was not supplied is null and skipped.
        interstitial?.showAd(activity)
        rewarded?.showAd(activity)
    }

    /**
     * Only drops the callback and blocks future shows, without calling into the LevelPlay ads.
     */
    override fun destroy() {
        consumed = true
        showCallback = null
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        showCallback?.onShown()
        // Revenue is taken from adInfo on each display, hence EXACT precision rather than an
        // ecpm-based estimate.
        showCallback?.onRevenuePaid(
            RevenueInfo(
                network = network,
                format = format,
                adUnitId = adUnitId,
                revenue = adInfo.revenue,
                precision = RevenueInfo.Precision.EXACT,
            )
        )
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        showCallback?.onShowFailed(AdError(AdError.Code.SHOW_FAILED, "LevelPlay show failed: ${error.errorMessage}", network))
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) { showCallback?.onClicked() }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) { showCallback?.onDismissed() }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        showCallback?.onReward(AdReward(amount = reward.amount, type = reward.name, network = network))
    }

    // --- 未使用的回调 ---
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}
    override fun onAdLoadFailed(error: LevelPlayAdError) {}
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
}
