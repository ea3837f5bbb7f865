// Stand-in for the Google Mobile Ads SDK interstitial (an ad service, not rebuilt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAdBase
import com.google.android.gms.ads.deliver

class InterstitialAd private constructor() : FullScreenAdBase() {
    fun show(activity: Activity) = present()

    companion object {
        // Ignores context and request here, unlike the real SDK, which fetches with them.
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            callback.deliver(adUnitId) { InterstitialAd() }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
