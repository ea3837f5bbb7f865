// Stand-in for the Unity LevelPlay (ironSource) SDK (an ad service, not rebuilt): only the members
// the ironSource adapter calls. A blank app key fails to initialize; a blank ad unit id fails to
// load; a show reports displayed (revenue 0), a reward of 1 for rewarded ads, then closed.
package com.unity3d.mediation

import android.app.Activity
import android.content.Context

object LevelPlay {
    var appKey: String? = null
        private set

    fun getSdkVersion(): String = "8.4.0-stub"

    fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        if (request.appKey.isBlank()) {
            listener.onInitFailed(LevelPlayInitError(INVALID_KEY, "App key is blank"))
            return
        }
        appKey = request.appKey
        listener.onInitSuccess(LevelPlayConfiguration(request.appKey))
    }

    internal const val INVALID_KEY = 508
    internal const val NO_FILL = 509
}

class LevelPlayInitRequest private constructor(val appKey: String) {
    class Builder(private val appKey: String) {
        fun build() = LevelPlayInitRequest(appKey)
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayConfiguration(val appKey: String)

class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

class LevelPlayAdError(val adUnitId: String, val errorCode: Int, val errorMessage: String)

class LevelPlayAdInfo(val adUnitId: String, val revenue: Double)

data class LevelPlayAdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = LevelPlayAdSize(320, 50)
        val LARGE = LevelPlayAdSize(320, 90)
        val MEDIUM_RECTANGLE = LevelPlayAdSize(300, 250)
        val LEADERBOARD = LevelPlayAdSize(728, 90)

        fun createAdaptiveAdSize(context: Context): LevelPlayAdSize? {
            val metrics = context.resources.displayMetrics
            val width = (metrics.widthPixels / metrics.density).toInt()
            return if (width > 0) LevelPlayAdSize(width, if (width >= 728) 90 else 50) else null
        }
    }
}

/** One load: a blank ad unit id fails with no fill, any other one loads. */
internal fun loadUnit(adUnitId: String, loaded: (LevelPlayAdInfo) -> Unit, failed: (LevelPlayAdError) -> Unit): Boolean {
    if (adUnitId.isBlank()) {
        failed(LevelPlayAdError(adUnitId, LevelPlay.NO_FILL, "Ad unit id is blank"))
        return false
    }
    loaded(LevelPlayAdInfo(adUnitId, 0.0))
    return true
}

/** What the interstitial and rewarded ads share: a load, then one show. */
abstract class LevelPlayFullScreenAd<L : LevelPlayFullScreenAdListener>(val adUnitId: String) {
    private var listener: L? = null
    private var ready = false

    fun setListener(listener: L) {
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
        listener?.let { reward(it, info) }
        listener?.onAdClosed(info)
    }

    protected open fun reward(listener: L, info: LevelPlayAdInfo) {}
}

interface LevelPlayFullScreenAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
}
