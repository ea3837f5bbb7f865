// Stand-in for the Unity LevelPlay rewarded ad (an ad service, not rebuilt): a show earns 1.
package com.unity3d.mediation.rewarded

import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayFullScreenAd
import com.unity3d.mediation.LevelPlayFullScreenAdListener

class LevelPlayRewardedAd(adUnitId: String) : LevelPlayFullScreenAd<LevelPlayRewardedAdListener>(adUnitId) {
    override fun reward(listener: LevelPlayRewardedAdListener, info: LevelPlayAdInfo) =
        listener.onAdRewarded(LevelPlayReward("reward", 1), info)
}

class LevelPlayReward(val name: String, val amount: Int)

interface LevelPlayRewardedAdListener : LevelPlayFullScreenAdListener {
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
}
