/*
 * Wraps a loaded AdMob interstitial, app-open or rewarded ad as a one-shot LoadedAd. show() marks
 * the ad consumed first. It then attaches a content callback and a paid-event listener that
 * forward SDK events to the caller's AdShowCallback, and shows the payload according to its
 * runtime type. destroy() only marks the ad consumed; it does not touch the SDK object.
 */
package com.teldevel.admob

import android.app.Activity
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Wrapper cho interstitial / app-open / rewarded AdMob. Payload giữ SDK object gốc;
 * `show()` chỉ hoạt động một lần.
 */
internal class AdMobFullScreenAd(
    override val format: AdFormat,
    override val ecpm: Double,
    private val adUnitId: String,
    private val payload: Any,
) : LoadedAd {
    override val network: AdNetwork = AdNetwork.ADMOB
    private var consumed = false

    override val isReady: Boolean get() = !consumed

    override fun show(activity: Activity, callback: AdShowCallback) {
        // A second show, or a show after destroy(), fails with notReady and never reaches the SDK.
        if (consumed) {
            callback.onShowFailed(AdError.notReady())
            return
        }
        // This is set before showing, so isReady turns false at once, even when the payload type
        // is unknown and the show then fails.
        consumed = true

        val fsCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() = callback.onShown()
            override fun onAdClicked() = callback.onClicked()
            override fun onAdDismissedFullScreenContent() = callback.onDismissed()
            override fun onAdFailedToShowFullScreenContent(e: com.google.android.gms.ads.AdError) =
                callback.onShowFailed(
                    AdError(
                        code = AdError.Code.SHOW_FAILED,
                        message = "AdMob show failed: ${e.message}",
                        network = network,
                    )
                )
        }
        // Each paid event is reported through the same caller callback, after conversion by
        // toRevenueInfo.
        val paidListener = OnPaidEventListener { value ->
            callback.onRevenuePaid(value.toRevenueInfo())
        }

        // The payload is typed Any, so this branch picks the SDK class. Only RewardedAd takes a
        // reward listener, which forwards the amount and type as an AdReward.
        when (payload) {
            is InterstitialAd -> {
                payload.fullScreenContentCallback = fsCallback
                payload.onPaidEventListener = paidListener
                payload.show(activity)
            }
            is AppOpenAd -> {
                payload.fullScreenContentCallback = fsCallback
                payload.onPaidEventListener = paidListener
                payload.show(activity)
            }
            is RewardedAd -> {
                payload.fullScreenContentCallback = fsCallback
                payload.onPaidEventListener = paidListener
                payload.show(activity) { item ->
                    callback.onReward(AdReward(item.amount, item.type, network))
                }
            }
            else -> callback.onShowFailed(
                AdError(AdError.Code.INTERNAL, "Unknown AdMob payload", network)
            )
        }
    }

    /**
     * This only blocks future shows; listeners already attached stay on the payload.
     */
    override fun destroy() {
        consumed = true
    }

    /** Chuyển `com.google.android.gms.ads.AdValue` sang [RevenueInfo] của framework. */
    private fun AdValue.toRevenueInfo(): RevenueInfo = RevenueInfo(
        network = network,
        format = format,
        adUnitId = adUnitId,
        revenue = valueMicros / 1_000_000.0,
        currency = currencyCode,
        precision = when (precisionType) {
            // Micros are divided by one million, so 1_500_000 micros gives 1.5. PRECISE maps to
            // EXACT, publisher-provided maps to PUBLISHER_DEFINED, and any other type maps to
            // ESTIMATED.
            AdValue.PrecisionType.PRECISE -> RevenueInfo.Precision.EXACT
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> RevenueInfo.Precision.PUBLISHER_DEFINED
            else -> RevenueInfo.Precision.ESTIMATED
        },
    )
}
