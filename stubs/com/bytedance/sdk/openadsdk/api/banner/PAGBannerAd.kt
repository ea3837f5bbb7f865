// Stand-in for the Pangle banner (an ad service, not rebuilt): its view is a plain View.
package com.bytedance.sdk.openadsdk.api.banner

import android.view.View
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.deliver

class PAGBannerAd private constructor(val bannerView: View, val size: PAGBannerSize) {
    var destroyed = false
        private set

    fun destroy() {
        destroyed = true
    }

    companion object {
        /** The banner view needs a Context: the one the SDK was initialized with. */
        internal var context: android.content.Context? = null

        fun loadAd(slotId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) =
            listener.deliver(slotId) { PAGBannerAd(View(context), request.size) }
    }
}

class PAGBannerRequest(val size: PAGBannerSize)

class PAGBannerSize private constructor(val width: Int, val height: Int) {
    companion object {
        val BANNER_W_320_H_50 = PAGBannerSize(320, 50)
        val BANNER_W_300_H_250 = PAGBannerSize(300, 250)
        val BANNER_W_728_H_90 = PAGBannerSize(728, 90)
    }
}

interface PAGBannerAdLoadListener : PAGLoadListener<PAGBannerAd>
