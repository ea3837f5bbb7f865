// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt): only the members the
// Meta adapter calls. Initialization succeeds; a blank placement id fails to load with no fill;
// a show logs the impression, completes a rewarded video, then closes.
package com.facebook.ads

import android.content.Context

object AudienceNetworkAds {
    private var initialized = false

    fun isInitialized(context: Context): Boolean = initialized

    fun buildInitSettings(context: Context) = InitSettingsBuilder()

    class InitSettingsBuilder internal constructor() {
        private var listener: InitListener? = null

        fun withInitListener(listener: InitListener) = apply { this.listener = listener }

        // Always reports success here, before returning, while Audience Network initializes in the
        // background and can report a failure.
        fun initialize() {
            initialized = true
            listener?.onInitialized(InitResult(true, "Initialized"))
        }
    }

    fun interface InitListener {
        fun onInitialized(result: InitResult)
    }

    class InitResult(val isSuccess: Boolean, val message: String)
}

object AdSettings {
    var testModeEnabled = false
        private set
    val testDevices = mutableListOf<String>()
    var dataProcessing: List<String> = emptyList()
        private set
    var mixedAudienceEnabled = false
        private set

    fun setTestMode(enabled: Boolean) {
        testModeEnabled = enabled
    }

    fun addTestDevice(deviceId: String) {
        testDevices += deviceId
    }

    /**
     * The country and state are ignored in this stub, while Audience Network keeps them along with
     * the options.
     */
    fun setDataProcessingOptions(options: Array<String>, country: Int, state: Int) {
        dataProcessing = options.toList()
    }

    fun setMixedAudience(mixed: Boolean) {
        mixedAudienceEnabled = mixed
    }
}

interface Ad

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        const val NO_FILL_ERROR_CODE = 1001
    }
}

interface AdListener {
    fun onError(ad: Ad?, error: AdError)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
}

interface RewardedVideoAdListener : AdListener {
    fun onRewardedVideoCompleted()
    fun onRewardedVideoClosed()
}

class LoadAdConfig<L : AdListener> internal constructor(val listener: L?)

class LoadAdConfigBuilder<L : AdListener> internal constructor() {
    private var listener: L? = null
    fun withAdListener(listener: L) = apply { this.listener = listener }
    fun build() = LoadAdConfig(listener)
}

/** What every Meta ad does on load: a blank placement id is no fill, any other one loads. */
abstract class MetaAd<L : AdListener>(val placementId: String) : Ad {
    protected var listener: L? = null
    var isAdLoaded = false
        private set

    fun buildLoadAdConfig() = LoadAdConfigBuilder<L>()

    fun loadAd(config: LoadAdConfig<L>) {
        listener = config.listener
        if (placementId.isBlank()) {
            listener?.onError(this, AdError(AdError.NO_FILL_ERROR_CODE, "No fill"))
            return
        }
        isAdLoaded = true
        listener?.onAdLoaded(this)
    }

    /**
     * Runs the whole display before returning, unlike Audience Network, where the dismissed or
     * closed callback comes only when the user closes the ad.
     */
    fun show(): Boolean {
        if (!isAdLoaded) return false
        isAdLoaded = false
        present()
        return true
    }

    protected abstract fun present()

    fun destroy() {
        isAdLoaded = false
    }
}

class InterstitialAd(context: Context, placementId: String) : MetaAd<InterstitialAdListener>(placementId) {
    override fun present() {
        listener?.onInterstitialDisplayed(this)
        listener?.onLoggingImpression(this)
        listener?.onInterstitialDismissed(this)
    }
}

class RewardedVideoAd(context: Context, placementId: String) : MetaAd<RewardedVideoAdListener>(placementId) {
    override fun present() {
        listener?.onLoggingImpression(this)
        listener?.onRewardedVideoCompleted()
        listener?.onRewardedVideoClosed()
    }
}
