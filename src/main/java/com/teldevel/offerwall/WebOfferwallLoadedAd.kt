/*
 * Single-use offerwall result that, when shown, stores the caller's callback in OfferwallSession,
 * reports estimated revenue and launches OfferwallActivity with the URL.
 */
package com.teldevel.offerwall

import android.app.Activity
import android.content.Intent
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork

/**
 * Loaded offerwall that launches [OfferwallActivity] pointed at the URL.
 */
internal class WebOfferwallLoadedAd(
    override val network: AdNetwork,
    override val ecpm: Double,
    private val url: String,
    private val adUnitId: String,
) : LoadedAd {

    override val format: AdFormat = AdFormat.OFFERWALL
    /**
     * Set by the first show or by destroy and never reset.
     */
    private var consumed = false

    override val isReady: Boolean get() = !consumed

    override fun show(activity: Activity, callback: AdShowCallback) {
        if (consumed) {
            callback.onShowFailed(AdError.notReady())
            return
        }
        consumed = true
        // Must precede startActivity so OfferwallActivity.onCreate finds the callback for onShown
        // and rewards.
        OfferwallSession.begin(callback)
        // Revenue per impression from a per-thousand price: an ecpm of 2.5 reports 0.0025, sent
        // before the activity starts.
        callback.onRevenuePaid(
            RevenueInfo(
                network = network,
                format = format,
                adUnitId = adUnitId,
                revenue = ecpm / 1000.0,
                precision = RevenueInfo.Precision.ESTIMATED,
            ),
        )
        activity.startActivity(
            Intent(activity, OfferwallActivity::class.java)
                .putExtra(OfferwallActivity.EXTRA_URL, url),
        )
    }

    override fun destroy() {
        // Marks the ad spent so isReady turns false and a later show reports notReady.
        consumed = true
    }
}
