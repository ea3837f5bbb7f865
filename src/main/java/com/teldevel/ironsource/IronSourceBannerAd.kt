/*
 * Wraps a loaded LevelPlay banner view as a LoadedAd. The host takes the view from view() and
 * places it. A single destroy detaches and releases it, after which the ad reports not ready and
 * offers no view.
 */
package com.teldevel.ironsource

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.unity3d.mediation.banner.LevelPlayBannerAdView

internal class IronSourceBannerAd(
    override val ecpm: Double,
    private val bannerView: LevelPlayBannerAdView,
) : LoadedAd {
    override val network = AdNetwork.IRONSOURCE
    override val format = AdFormat.BANNER
    /**
     * Once set it stays true, and it gates isReady, view() and repeat calls to destroy.
     */
    private var destroyed = false

    override val isReady get() = !destroyed

    override fun view(): View? {
        if (destroyed) return null
        return bannerView
    }

    override fun show(activity: Activity, callback: AdShowCallback) {
        // Banner 已由 LevelPlayBannerAdView 直接展示，不需要 show
    }

    override fun destroy() {
        if (destroyed) return
        destroyed = true
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        bannerView.destroy()
    }
}
