/*
 * Holds a loaded Meta AdView as a banner LoadedAd. The host takes the view from view() to display
 * it, and a single destroy detaches and releases it, after which the ad is no longer ready.
 */
package com.teldevel.meta

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.facebook.ads.AdView

internal class MetaBannerAd(
    override val ecpm: Double,
    private val adView: AdView,
) : LoadedAd {
    override val network = AdNetwork.META
    override val format = AdFormat.BANNER
    private var destroyed = false

    override val isReady get() = !destroyed

    override fun view(): View? {
        if (destroyed) return null
        return adView
    }

    override fun show(activity: Activity, callback: AdShowCallback) {
        // Banner 自动展示，无需 show
    }

    override fun destroy() {
        if (destroyed) return
        destroyed = true
        (adView.parent as? ViewGroup)?.removeView(adView)
        adView.destroy()
    }
}
