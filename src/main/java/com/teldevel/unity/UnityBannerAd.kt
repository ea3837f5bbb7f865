/*
 * Holds a loaded Unity BannerView as a banner LoadedAd: callers place the view() result in their
 * layout, and destroy() detaches and releases it, after which isReady is false and view() returns
 * null.
 */
package com.teldevel.unity

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.unity3d.services.banners.BannerView

/**
 * Loaded Unity banner.
 */
class UnityBannerAd(
    ecpm: Double,
    private val bannerView: BannerView,
) : LoadedAd {
    override val network: AdNetwork = AdNetwork.UNITY
    override val format: AdFormat = AdFormat.BANNER
    override val ecpm: Double = ecpm
    override val isReady: Boolean get() = !destroyed
    private var destroyed = false

    override fun show(activity: Activity, callback: AdShowCallback) {
        // Banners don't use show()
    }

    override fun view(): View? = if (destroyed) null else bannerView

    override fun destroy() {
        // Repeated calls return here, so the view is detached and destroyed at most once.
        if (destroyed) return
        destroyed = true
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        bannerView.destroy()
    }
}
