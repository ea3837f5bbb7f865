package com.teldevel.core.adapter

import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdReward

/**
 * Lifecycle events for a single [LoadedAd] being shown.
 *
 * Every method is optional — adapters fire only what their underlying SDK
 * supports.
 */
interface AdShowCallback {
    /**
     * Shown, clicked and dismissed carry no payload; they refer to the one ad shown with this
     * callback.
     */
    fun onShown() {}
    fun onClicked() {}
    fun onDismissed() {}

    /**
     * The ad could not be shown.
     */
    fun onShowFailed(error: AdError) {}

    fun onReward(reward: AdReward) {}

    /**
     * Fires when the network SDK reports revenue for an impression.
     */
    fun onRevenuePaid(info: RevenueInfo) {}
}
