/*
 * Wraps a loaded Pangle banner for the shared LoadedAd contract. It is shown by placing the view
 * from view() in a layout, not through show(). destroy detaches that view from its parent and
 * releases the SDK ad. After that, isReady is false and view() returns null.
 */
package com.teldevel.pangle

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

class PangleBannerAd(
    override val ecpm: Double,
    private val bannerAd: PAGBannerAd
) : LoadedAd {
    override val network = AdNetwork.PANGLE
    override val format = AdFormat.BANNER
    /**
     * Readiness depends only on the destroyed flag, which this class never resets.
     */
    override val isReady: Boolean get() = !destroyed
    private var destroyed = false

    // Banners are displayed through view()
    override fun show(activity: Activity, callback: AdShowCallback) {}

    override fun view(): View? = if (destroyed) null else bannerAd.bannerView

    override fun destroy() {
        // Repeated destroy calls return early, so the SDK ad is released at most once.
        if (destroyed) return
        destroyed = true
        (bannerAd.bannerView.parent as? ViewGroup)?.removeView(bannerAd.bannerView)
        bannerAd.destroy()
    }
}
