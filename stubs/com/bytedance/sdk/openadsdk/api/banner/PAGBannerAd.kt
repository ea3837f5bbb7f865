// Stand-in for the Pangle banner (an ad service, not rebuilt): its view is a plain View of the
// requested size.
package com.bytedance.sdk.openadsdk.api.banner

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.deliver

class PAGBannerAd private constructor(val bannerView: View) {
    var destroyed = false
        private set

    fun destroy() {
        destroyed = true
    }

    companion object {
        /** The banner view needs a Context: the one the SDK was initialized with. */
        internal var context: android.content.Context? = null

        fun loadAd(slotId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) =
            listener.deliver(slotId) {
                PAGBannerAd(View(context).apply { layoutParams = ViewGroup.LayoutParams(request.size.width, request.size.height) })
            }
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
