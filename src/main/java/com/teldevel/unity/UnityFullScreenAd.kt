/*
 * Wraps one Unity ad unit as a single-use full-screen LoadedAd and relays Unity's show listener
 * events to the caller's AdShowCallback. A private flag is set by show or destroy. Once set,
 * isReady is false and any later show fails at once as not ready. On show start, revenue is
 * reported as an estimate derived from the eCPM. A reward is granted only for rewarded ads that
 * Unity reports as completed.
 */
package com.teldevel.unity

import android.app.Activity
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions

/** Loaded Unity full-screen ad; it can be shown once. */
class UnityFullScreenAd(
    override val format: AdFormat,
    override val ecpm: Double,
    private val adUnitId: String,
) : LoadedAd {

    private var consumed = false
    override val network: AdNetwork = AdNetwork.UNITY

    override val isReady: Boolean get() = !consumed

    override fun show(activity: Activity, callback: AdShowCallback) {
        if (consumed) {
            callback.onShowFailed(AdError.notReady())
            return
        }
        // The flag is set before the SDK call, so a failed show also uses up the ad, and a second
        // show during presentation never reaches Unity.
        consumed = true
        UnityAds.show(
            activity,
            adUnitId,
            UnityAdsShowOptions(),
            object : IUnityAdsShowListener {
                override fun onUnityAdsShowStart(placementId: String) {
                    callback.onShown()
                    // Revenue is an estimate derived from the eCPM.
                    callback.onRevenuePaid(estimatedRevenue())
                }

                override fun onUnityAdsShowClick(placementId: String) = callback.onClicked()

                override fun onUnityAdsShowComplete(
                    placementId: String,
                    state: UnityAds.UnityAdsShowCompletionState,
                ) {
                    // A skipped rewarded view, or any non-rewarded format, goes straight to
                    // onDismissed with no reward.
                    if (format == AdFormat.REWARDED &&
                        state == UnityAds.UnityAdsShowCompletionState.COMPLETED
                    ) {
                        callback.onReward(AdReward(1, "", network))
                    }
                    callback.onDismissed()
                }

                // Only onShowFailed is sent on this path; onDismissed is not called.
                override fun onUnityAdsShowFailure(
                    placementId: String,
                    error: UnityAds.UnityAdsShowError,
                    message: String,
                ) {
                    callback.onShowFailed(
                        AdError(AdError.Code.SHOW_FAILED, "Unity show failed: $message", network),
                    )
                }
            },
        )
    }

    /**
     * Only marks the ad consumed; no Unity call is made.
     */
    override fun destroy() {
        consumed = true
    }

    /**
     * eCPM is revenue per thousand impressions, so one impression is ecpm / 1000; for example, an
     * eCPM of 2.5 gives 0.0025.
     */
    private fun estimatedRevenue() = RevenueInfo(
        network = network,
        format = format,
        adUnitId = adUnitId,
        revenue = ecpm / 1000.0,
        precision = RevenueInfo.Precision.ESTIMATED,
    )
}
