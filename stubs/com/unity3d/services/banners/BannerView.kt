// Stand-in for the Unity Ads SDK banner (an ad service, not rebuilt): a plain View that loads when
// its placement id is not blank.
package com.unity3d.services.banners

import android.app.Activity
import android.view.View

class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : View(activity) {
    var listener: IListener? = null
    var destroyed = false
        private set

    fun load() {
        if (placementId.isBlank()) listener?.onBannerFailedToLoad(this, BannerErrorInfo("Placement id is blank"))
        else listener?.onBannerLoaded(this)
    }

    fun destroy() {
        destroyed = true
    }

    interface IListener {
        fun onBannerLoaded(view: BannerView)
        fun onBannerFailedToLoad(view: BannerView, error: BannerErrorInfo)
        fun onBannerClick(view: BannerView)
        fun onBannerLeftApplication(view: BannerView)
        fun onBannerShown(view: BannerView)
    }
}

data class UnityBannerSize(val width: Int, val height: Int)

data class BannerErrorInfo(val errorMessage: String)
