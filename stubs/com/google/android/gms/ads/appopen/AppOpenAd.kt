// Stand-in for the Google Mobile Ads SDK app open ad (an ad service, not rebuilt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAdBase
import com.google.android.gms.ads.deliver

class AppOpenAd private constructor() : FullScreenAdBase() {
    fun show(activity: Activity) = present()

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            callback.deliver(adUnitId) { AppOpenAd() }
    }
}
