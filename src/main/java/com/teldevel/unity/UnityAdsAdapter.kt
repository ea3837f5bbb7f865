/*
 * Connects the Unity Ads SDK to the AdNetworkAdapter contract by wrapping its callback-based
 * initialization and loading in suspending calls. The SDK must be initialized before loadAd is
 * called. loadAd switches to the main thread and routes each request by format, either to a
 * full-screen load or to a banner load that creates a BannerView. Each listener resumes its
 * continuation only while it is still active. SDK failures become AdException values, with load
 * errors mapped through toAdError and banner sizes through toUnitySize.
 */
package com.teldevel.unity

import android.app.Activity
import android.content.Context

import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdSize
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Unity Ads adapter — covers Interstitial / Rewarded and
 * Banner (UnityBannerSize + BannerView).
 *
 * The Unity SDK uses callback-based init / load wrapped here in coroutines.
 */
class UnityAdsAdapter : AdNetworkAdapter {

    override val network: AdNetwork = AdNetwork.UNITY
    /**
     * These three formats match the branches in loadAd; any other format is rejected there with
     * INVALID_REQUEST.
     */
    override val supportedFormats: Set<AdFormat> = setOf(
        AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.BANNER
    )
    override val sdkVersion: String get() = UnityAds.getVersion()

    override suspend fun initialize(context: Context, config: AdapterConfig) {
        // A missing 'app_id' is rejected before the initialization check, so a bad config fails
        // even when the SDK is already running.
        val gameId = config["app_id"]
            ?: throw AdException(code = AdError.Code.INVALID_CONFIGURATION,
                message = "Unity requires 'app_id'", network = network)
        // If the SDK is already initialized, the method skips both the SDK call and the
        // suspension.
        if (UnityAds.isInitialized()) return
        val appCtx = context.applicationContext
        // The coroutine stays suspended until one of the two listener callbacks fires.
        suspendCancellableCoroutine<Unit> { c ->
            UnityAds.initialize(appCtx, gameId, config.testMode,
                object : IUnityAdsInitializationListener {
                    override fun onInitializationComplete() {
                        // The isActive guard drops a callback that arrives after the coroutine was
                        // cancelled or already resumed.
                        if (c.isActive) c.resume(Unit)
                    }
                    override fun onInitializationFailed(
                        error: UnityAds.UnityAdsInitializationError, message: String
                    ) {
                        // Every initialization failure maps to INVALID_CONFIGURATION, whatever the
                        // error value; only the SDK message is kept.
                        if (c.isActive) c.resumeWithException(
                            AdException(AdError.Code.INVALID_CONFIGURATION,
                                "Unity init failed: $message", network))
                    }
                })
        }
    }

    /**
     * Both load paths run on the main thread, which is also where the BannerView is constructed.
     */
    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd =
        withContext(Dispatchers.Main) {
            when (request.format) {
                AdFormat.INTERSTITIAL -> loadFullScreen(AdFormat.INTERSTITIAL, request)
                AdFormat.REWARDED -> loadFullScreen(AdFormat.REWARDED, request)
                AdFormat.BANNER -> loadBanner(context, request)
                else -> throw AdException(AdError.Code.INVALID_REQUEST,
                    "Unity does not support ${request.format}", network)
            }
        }

    private suspend fun loadFullScreen(
        format: AdFormat, req: AdRequest
    ): LoadedAd = suspendCancellableCoroutine { c ->
        UnityAds.load(req.adUnitId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                // The result records the requested format, the request's ecpm and the ad unit id;
                // the placementId from the callback is not used.
                if (c.isActive) c.resume(UnityFullScreenAd(format, req.ecpm, req.adUnitId))
            }
            override fun onUnityAdsFailedToLoad(
                placementId: String, error: UnityAds.UnityAdsLoadError, message: String
            ) {
                if (c.isActive) c.resumeWithException(AdException(error.toAdError(message)))
            }
        })
    }

    private suspend fun loadBanner(context: Context, req: AdRequest): LoadedAd {
        // Unity banners require an Activity context.
        val activity = (context as? Activity)
            ?: throw AdException(AdError.Code.INVALID_REQUEST,
                "Unity banner requires an Activity context", network)

        // The size comes from toUnitySize, so for example MEDIUM_RECTANGLE produces a 300x250
        // banner.
        val bannerView = BannerView(
            activity, req.adUnitId, req.adSize.toUnitySize()
        )

        // The listener and the cancellation hook are installed before load(), so no callback is
        // missed and a cancelled load destroys the view.
        return suspendCancellableCoroutine { c ->
            bannerView.listener = object : BannerView.IListener {
                override fun onBannerLoaded(view: BannerView) {
                    // On success, the BannerView is handed to UnityBannerAd, which then detaches
                    // and destroys it.
                    if (c.isActive) c.resume(
                        UnityBannerAd(req.ecpm, bannerView)
                    )
                }
                override fun onBannerFailedToLoad(
                    view: BannerView,
                    error: BannerErrorInfo
                ) {
                    // Every banner failure is reported as NETWORK_ERROR, and the failed view is
                    // destroyed.
                    bannerView.destroy()
                    if (c.isActive) c.resumeWithException(
                        AdException(AdError.Code.NETWORK_ERROR,
                            "Unity banner failed: $error", network)
                    )
                }
                // Click, leave-application and shown events are ignored by this adapter.
                override fun onBannerClick(view: BannerView) = Unit
                override fun onBannerLeftApplication(view: BannerView) = Unit
                override fun onBannerShown(view: BannerView) = Unit
            }
            c.invokeOnCancellation { bannerView.destroy() }
            bannerView.load()
        }
    }

    /**
     * Any size other than the three listed falls back to 320x50.
     */
    private fun AdSize.toUnitySize(): UnityBannerSize = when (this) {
        AdSize.LEADERBOARD       -> UnityBannerSize(728, 90)
        AdSize.MEDIUM_RECTANGLE  -> UnityBannerSize(300, 250)
        AdSize.LARGE_BANNER      -> UnityBannerSize(320, 100)
        else                     -> UnityBannerSize(320, 50)
    }

    /**
     * As an example, NO_FILL keeps its meaning and TIMEOUT becomes TIMEOUT, while any unlisted
     * load error becomes INTERNAL; the message carries both the SDK text and the error name.
     */
    private fun UnityAds.UnityAdsLoadError.toAdError(message: String) = AdError(
        code = when (this) {
            UnityAds.UnityAdsLoadError.NO_FILL -> AdError.Code.NO_FILL
            UnityAds.UnityAdsLoadError.INITIALIZE_FAILED -> AdError.Code.NOT_INITIALIZED
            UnityAds.UnityAdsLoadError.TIMEOUT -> AdError.Code.TIMEOUT
            UnityAds.UnityAdsLoadError.INVALID_ARGUMENT -> AdError.Code.INVALID_CONFIGURATION
            else -> AdError.Code.INTERNAL
        },
        message = "Unity: $message (error=$this)",
        network = network
    )

    /**
     * Consent is not passed to the Unity SDK here.
     */
    override fun applyPrivacy(consent: PrivacyConsent) {
        // No-op
    }
}
