package com.teldevel.core.adapter

import android.app.Activity
import android.view.View
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork

/**
 * A loaded ad — what an adapter returns from `loadAd`.
 */
interface LoadedAd {

    /** The format this ad represents. */
    val format: AdFormat

    /** The network this instance came from. */
    val network: AdNetwork

    /** The eCPM of this ad. */
    val ecpm: Double

    /**
     * `true` if this ad can be displayed now.
     */
    val isReady: Boolean

    /**
     * Show the ad on the given activity. Events are forwarded into [callback].
     */
    fun show(activity: Activity, callback: AdShowCallback)

    /**
     * The View to embed in the layout, for view-based ads.
     * Returns `null` by default.
     */
    fun view(): View? = null

    /**
     * Release any resources held by the third-party SDK.
     */
    fun destroy()
}
