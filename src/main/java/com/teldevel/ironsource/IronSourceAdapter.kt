/*
 * Bridges the LevelPlay SDK into the core ad-network adapter contract. initialize turns
 * LevelPlay's init callback into a suspending call. loadAd switches to the main thread and
 * dispatches by format. Each load builds a fresh LevelPlay ad object and attaches a listener that
 * resumes the coroutine once, with the wrapped ad or an AdException, before starting the load.
 * Full-screen listeners delegate every callback except the two load results to an
 * IronSourceFullScreenAd, and every SDK load error is reported as NO_FILL.
 */
package com.teldevel.ironsource

import android.content.Context

import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdSize
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Adapter for Unity LevelPlay.
 *
 * Init: `config.get("app_key")` — your LevelPlay app key.
 *
 * LevelPlay ad objects: each is constructed with its ad-unit id, then `loadAd()`.
 * Load results arrive through the per-ad listener; the remaining listener callbacks
 * are delegated to the full-screen ad wrapper.
 */
class IronSourceAdapter : AdNetworkAdapter {

    override val network: AdNetwork = AdNetwork.IRONSOURCE
    /**
     * Read from LevelPlay on each access rather than cached.
     */
    override val sdkVersion: String get() = LevelPlay.getSdkVersion()
    /**
     * Any other format reaches the else branch in loadAd and fails with INVALID_REQUEST.
     */
    override val supportedFormats: Set<AdFormat> =
        setOf(AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.BANNER)

    override suspend fun initialize(context: Context, config: AdapterConfig) {
        // A missing key fails before any SDK call is made.
        val appKey = config["app_key"]
            ?: throw AdException(AdError.Code.INVALID_CONFIGURATION, "ironSource requires 'app_key'", network)
        val request = LevelPlayInitRequest.Builder(appKey).build()
        suspendCancellableCoroutine<Unit> { cont ->
            LevelPlay.init(context.applicationContext, request, object : LevelPlayInitListener {
                override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                    // The isActive check means a callback after cancellation, or a repeated
                    // callback, never resumes the continuation a second time.
                    if (cont.isActive) cont.resume(Unit)
                }
                override fun onInitFailed(error: LevelPlayInitError) {
                    // An init failure is reported as INVALID_CONFIGURATION and carries the SDK's
                    // message.
                    if (cont.isActive) cont.resumeWithException(
                        AdException(AdError.Code.INVALID_CONFIGURATION, "LevelPlay init failed: ${error.errorMessage}", network)
                    )
                }
            })
        }
    }

    /**
     * Every load, including creation of the banner's Android view, runs on the main dispatcher.
     */
    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd = withContext(Dispatchers.Main) {
        when (request.format) {
            AdFormat.INTERSTITIAL -> loadInterstitial(request)
            AdFormat.REWARDED -> loadRewarded(request)
            AdFormat.BANNER -> loadBanner(context, request)
            else -> throw AdException(AdError.Code.INVALID_REQUEST, "LevelPlay does not support ${request.format}", network)
        }
    }

    private suspend fun loadInterstitial(req: AdRequest): LoadedAd = suspendCancellableCoroutine { cont ->
        val ad = LevelPlayInterstitialAd(req.adUnitId)
        val wrapper = IronSourceFullScreenAd(AdFormat.INTERSTITIAL, req.ecpm, req.adUnitId, interstitial = ad)
        // The `by wrapper` delegation forwards every listener method not overridden here to the
        // wrapper, so later show and click events reach it without extra wiring.
        ad.setListener(object : LevelPlayInterstitialAdListener by wrapper {
            override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                // The caller receives the same wrapper that already holds the ad and receives its
                // remaining callbacks.
                if (cont.isActive) cont.resume(wrapper)
            }
            override fun onAdLoadFailed(error: LevelPlayAdError) {
                if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
            }
        })
        // The listener is attached before the load starts so that no load callback can be missed.
        ad.loadAd()
    }

    private suspend fun loadRewarded(req: AdRequest): LoadedAd = suspendCancellableCoroutine { cont ->
        val ad = LevelPlayRewardedAd(req.adUnitId)
        val wrapper = IronSourceFullScreenAd(AdFormat.REWARDED, req.ecpm, req.adUnitId, rewarded = ad)
        // Follows the same pattern as the interstitial path, with the rewarded listener delegated
        // to the wrapper.
        ad.setListener(object : LevelPlayRewardedAdListener by wrapper {
            override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                if (cont.isActive) cont.resume(wrapper)
            }
            override fun onAdLoadFailed(error: LevelPlayAdError) {
                if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
            }
        })
        ad.loadAd()
    }

    private suspend fun loadBanner(context: Context, req: AdRequest): LoadedAd = suspendCancellableCoroutine { cont ->
        val cfg = LevelPlayBannerAdView.Config.Builder()
            .setAdSize(req.adSize.toLevelPlaySize(context))
            .build()
        // The banner is built with the context given to loadAd, not the application context.
        val view = LevelPlayBannerAdView(context, req.adUnitId, cfg)
        view.setBannerListener(object : LevelPlayBannerAdViewListener {
            override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                if (cont.isActive) cont.resume(IronSourceBannerAd(req.ecpm, view))
            }
            override fun onAdLoadFailed(error: LevelPlayAdError) {
                if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
            }
        })
        // Cancelling the load destroys the half-loaded view; the full-screen paths register no
        // such handler.
        cont.invokeOnCancellation { view.destroy() }
        view.loadAd()
    }

    /**
     * For example, an adaptive size uses createAdaptiveAdSize and falls back to BANNER when that
     * returns null. LARGE_BANNER maps to LARGE, and any unmatched size also becomes BANNER.
     */
    private fun AdSize.toLevelPlaySize(context: Context): LevelPlayAdSize = when {
        isAdaptive -> LevelPlayAdSize.createAdaptiveAdSize(context) ?: LevelPlayAdSize.BANNER
        this == AdSize.MEDIUM_RECTANGLE -> LevelPlayAdSize.MEDIUM_RECTANGLE
        this == AdSize.LEADERBOARD -> LevelPlayAdSize.LEADERBOARD
        this == AdSize.LARGE_BANNER -> LevelPlayAdSize.LARGE
        else -> LevelPlayAdSize.BANNER
    }

    /**
     * Every failure maps to NO_FILL whatever its SDK code, so the original code survives only in
     * the message text.
     */
    private fun LevelPlayAdError.toAdError(): AdError =
        AdError(
            code = AdError.Code.NO_FILL,
            message = "LevelPlay: $errorMessage (code=$errorCode)",
            network = network,
        )
}
