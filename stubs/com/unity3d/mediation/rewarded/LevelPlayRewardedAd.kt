// Stand-in for the Unity LevelPlay rewarded ad (an ad service, not rebuilt): a show earns 1.
package com.unity3d.mediation.rewarded

import android.app.Activity
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.loadUnit

class LevelPlayRewardedAd(val adUnitId: String) {
    private var listener: LevelPlayRewardedAdListener? = null
    private var ready = false

    fun setListener(listener: LevelPlayRewardedAdListener) {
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
        listener?.onAdRewarded(LevelPlayReward("reward", 1), info)
        listener?.onAdClosed(info)
    }
}

class LevelPlayReward(val name: String, val amount: Int)

interface LevelPlayRewardedAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
}
