// Stand-in for the Unity LevelPlay banner view (an ad service, not rebuilt): a plain View.
package com.unity3d.mediation.banner

import android.content.Context
import android.view.View
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.loadUnit

class LevelPlayBannerAdView(context: Context, val adUnitId: String, val config: Config) : View(context) {
    private var listener: LevelPlayBannerAdViewListener? = null
    var destroyed = false
        private set

    fun setBannerListener(listener: LevelPlayBannerAdViewListener) {
        this.listener = listener
    }

    fun loadAd() {
        loadUnit(adUnitId, { listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })
    }

    /**
     * Only sets a flag, so loadAd still answers afterwards, whereas the real view frees its banner
     * on destroy.
     */
    fun destroy() {
        destroyed = true
    }

    class Config private constructor(val adSize: LevelPlayAdSize) {
        class Builder {
            private var adSize = LevelPlayAdSize.BANNER
            fun setAdSize(size: LevelPlayAdSize) = apply { adSize = size }
            fun build() = Config(adSize)
        }
    }
}

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
}
