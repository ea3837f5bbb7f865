// Stand-in for the Pangle rewarded ad (an ad service, not rebuilt): a show reports showed, a
// reward of 1, then dismissed.
package com.bytedance.sdk.openadsdk.api.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.deliver

class PAGRewardedAd private constructor() {
    private var listener: PAGRewardedAdInteractionListener? = null

    fun setAdInteractionListener(listener: PAGRewardedAdInteractionListener) {
        this.listener = listener
    }

    /**
     * Reports showed, a reward and dismissed at once, unlike Pangle, where these follow the user
     * watching and closing the ad.
     */
    fun show(activity: Activity) {
        listener?.onAdShowed()
        listener?.onUserEarnedReward(PAGRewardItem(1, "reward"))
        listener?.onAdDismissed()
    }

    companion object {
        fun loadAd(slotId: String, request: PAGRewardedRequest, listener: PAGRewardedAdLoadListener) =
            listener.deliver(slotId) { PAGRewardedAd() }
    }
}

class PAGRewardedRequest

class PAGRewardItem(val rewardAmount: Int, val rewardName: String?)

interface PAGRewardedAdLoadListener : PAGLoadListener<PAGRewardedAd>

interface PAGRewardedAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
    fun onUserEarnedReward(item: PAGRewardItem)
    fun onUserEarnedRewardFail(code: Int, msg: String?)
}
