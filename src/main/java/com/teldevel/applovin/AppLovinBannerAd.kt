/*
 * Wraps a loaded AppLovin MaxAdView as a banner LoadedAd. view() returns the view until destroy()
 * is called, and show() does nothing. destroy() runs once, removing the view from its parent
 * before destroying it.
 */
package com.teldevel.applovin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.applovin.mediation.ads.MaxAdView

internal class AppLovinBannerAd(
    override val ecpm: Double,
    private val adView: MaxAdView,
) : LoadedAd {
    override val network: AdNetwork = AdNetwork.APPLOVIN
    override val format: AdFormat = AdFormat.BANNER
    private var destroyed = false

    override val isReady: Boolean get() = !destroyed
    override fun view(): View? = if (destroyed) null else adView
    override fun show(activity: Activity, callback: AdShowCallback) = Unit

    override fun destroy() {
        // The guard turns repeated destroy calls into no-ops.
        if (destroyed) return
        destroyed = true
        (adView.parent as? ViewGroup)?.removeView(adView)
        adView.destroy()
    }
}
