// Stand-in for the Meta Audience Network banner (an ad service, not rebuilt): a plain View.
package com.facebook.ads

import android.content.Context
import android.view.View

class AdView(context: Context, val placementId: String, val adSize: AdSize) : View(context), Ad {
    var destroyed = false
        private set

    fun buildLoadAdConfig() = LoadAdConfigBuilder<AdListener>()

    /**
     * Calls the listener before returning, unlike Audience Network, which loads over the network
     * and reports later.
     */
    fun loadAd(config: LoadAdConfig<AdListener>) {
        if (placementId.isBlank()) config.listener?.onError(this, AdError(AdError.NO_FILL_ERROR_CODE, "No fill"))
        else config.listener?.onAdLoaded(this)
    }

    fun destroy() {
        destroyed = true
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        val BANNER_HEIGHT_50 = AdSize(-1, 50)
        val BANNER_HEIGHT_90 = AdSize(-1, 90)
        val RECTANGLE_HEIGHT_250 = AdSize(-1, 250)
    }
}
