// Stand-in for the Google Mobile Ads SDK rewarded ad (an ad service, not rebuilt): a show
// earns a reward of 1.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAdBase
import com.google.android.gms.ads.deliver

class RewardedAd private constructor() : FullScreenAdBase() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        present { listener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            callback.deliver(adUnitId) { RewardedAd() }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: RewardItem)
}

class RewardItem(val amount: Int, val type: String)
