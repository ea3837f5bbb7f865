/*
 * Wraps a loaded AdMob AdView as a banner LoadedAd. view() hands out the view until destroy() is
 * called, and show() does nothing because banners are shown by placing the view. destroy() runs
 * once: it detaches the view from its parent and then destroys it.
 */
package com.teldevel.admob

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.google.android.gms.ads.AdView

internal class AdMobBannerAd(
    override val ecpm: Double,
    private val adView: AdView,
) : LoadedAd {
    override val network: AdNetwork = AdNetwork.ADMOB
    override val format: AdFormat = AdFormat.BANNER
    private var destroyed = false

    override val isReady: Boolean get() = !destroyed

    override fun view(): View? = if (destroyed) null else adView

    // Banner không present full-screen — phải destroy trực tiếp.
    override fun show(activity: Activity, callback: AdShowCallback) = Unit

    override fun destroy() {
        // The flag makes repeated destroy calls no-ops, and it makes view() return null
        // afterwards.
        if (destroyed) return
        destroyed = true
        (adView.parent as? ViewGroup)?.removeView(adView)
        adView.destroy()
    }
}
