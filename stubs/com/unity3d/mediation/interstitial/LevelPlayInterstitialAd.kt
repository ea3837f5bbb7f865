// Stand-in for the Unity LevelPlay interstitial (an ad service, not rebuilt).
package com.unity3d.mediation.interstitial

import android.app.Activity
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.loadUnit

class LevelPlayInterstitialAd(val adUnitId: String) {
    private var listener: LevelPlayInterstitialAdListener? = null
    private var ready = false

    fun setListener(listener: LevelPlayInterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        ready = loadUnit(adUnitId, { listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })
    }

    fun isAdReady(): Boolean = ready

    fun showAd(activity: Activity) {
        if (!ready) return
        ready = false
        val info = LevelPlayAdInfo(adUnitId, 0.0)
        listener?.onAdDisplayed(info)
        listener?.onAdClosed(info)
    }
}

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
}
