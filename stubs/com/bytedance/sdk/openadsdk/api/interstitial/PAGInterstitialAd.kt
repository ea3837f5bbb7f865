// Stand-in for the Pangle interstitial (an ad service, not rebuilt): a show reports showed, then
// dismissed.
package com.bytedance.sdk.openadsdk.api.interstitial

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.deliver

class PAGInterstitialAd private constructor() {
    private var listener: PAGInterstitialAdInteractionListener? = null

    fun setAdInteractionListener(listener: PAGInterstitialAdInteractionListener) {
        this.listener = listener
    }

    /**
     * Reports showed and dismissed at once, unlike Pangle, where dismissed comes only when the
     * user closes the ad.
     */
    fun show(activity: Activity) {
        listener?.onAdShowed()
        listener?.onAdDismissed()
    }

    companion object {
        fun loadAd(slotId: String, request: PAGInterstitialRequest, listener: PAGInterstitialAdLoadListener) =
            listener.deliver(slotId) { PAGInterstitialAd() }
    }
}

class PAGInterstitialRequest

interface PAGInterstitialAdLoadListener : PAGLoadListener<PAGInterstitialAd>

interface PAGInterstitialAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}
