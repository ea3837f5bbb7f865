/*
 * Connects Meta Audience Network to the shared AdNetworkAdapter contract. initialize applies test
 * settings and suspends until the SDK reports its init result, applyPrivacy copies consent flags
 * into AdSettings, and loadAd moves to the main thread and dispatches by format. Each loader turns
 * the SDK's callback listener into a cancellable coroutine: the first onAdLoaded or pending
 * onError resumes it, and cancellation destroys the unfinished ad. Full-screen ads return as
 * MetaFullScreenAd wrappers that receive the listener's later callbacks, banners as MetaBannerAd
 * around the AdView, and SDK errors become core AdError values.
 */
package com.teldevel.meta

import android.content.Context
import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdError.Code
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.facebook.ads.Ad
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Meta Audience Network adapter.
 */
class MetaAudienceAdapter : AdNetworkAdapter {

    /**
     * Every AdException and AdError this adapter builds is tagged with this network value.
     */
    override val network = AdNetwork.META
    override val sdkVersion: String get() = "6.20.0"
    /**
     * loadAd routes only these three formats; any other format throws INVALID_REQUEST before an
     * SDK object is created.
     */
    override val supportedFormats = setOf(AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.BANNER)

    /**
     * If the SDK already reports itself initialized, the method returns at once, so test mode and
     * test device ids are applied only on a first call; they are set before initialization starts.
     */
    override suspend fun initialize(context: Context, config: AdapterConfig) {
        if (AudienceNetworkAds.isInitialized(context)) return
        val app = context.applicationContext
        if (config.testMode) {
            AdSettings.setTestMode(true)
            config.testDeviceIds.forEach { AdSettings.addTestDevice(it) }
        }
        // Suspends until the init listener fires: success resumes with Unit, failure throws
        // INVALID_CONFIGURATION carrying the SDK's message, and a result arriving after
        // cancellation is ignored through the isActive check.
        suspendCancellableCoroutine<Unit> { cont ->
            AudienceNetworkAds.buildInitSettings(app)
                .withInitListener { result ->
                    if (cont.isActive) {
                        if (result.isSuccess) cont.resume(Unit)
                        else cont.resumeWithException(
                            AdException(Code.INVALID_CONFIGURATION,
                                "Meta init failed: ${result.message}", network)
                        )
                    }
                }
                .initialize()
        }
    }

    /**
     * Each consent field is applied only when it is non-null, so a null field makes no AdSettings
     * call at all.
     */
    override fun applyPrivacy(consent: PrivacyConsent) {
        consent.ccpaDoNotSell?.let { dns ->
            // "LDU" when do-not-sell is set, otherwise no data processing options.
            AdSettings.setDataProcessingOptions(if (dns) arrayOf("LDU") else arrayOf(), 0, 0)
        }
        consent.isChildDirected?.let { child ->
            AdSettings.setMixedAudience(child)
        }
    }

    /**
     * All loaders run inside withContext(Dispatchers.Main), so each SDK ad object is created and
     * loaded on the main thread; loader exceptions propagate to the caller unchanged.
     */
    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd =
        withContext(Dispatchers.Main) {
            when (request.format) {
                AdFormat.INTERSTITIAL -> loadInterstitial(context, request)
                AdFormat.REWARDED -> loadRewarded(context, request)
                AdFormat.BANNER -> loadBanner(context, request)
                else -> throw AdException(
                    Code.INVALID_REQUEST,
                    "Meta does not support ${request.format}", network
                )
            }
        }

    private suspend fun loadInterstitial(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val ad = InterstitialAd(context, req.adUnitId)
            // The wrapper is built before loading so that the listener below can forward callbacks
            // to it once the load has completed.
            val wrapper = MetaFullScreenAd(AdFormat.INTERSTITIAL, req.ecpm, req.adUnitId, interstitial = ad)
            // Cancelling the caller while the load is pending destroys the interstitial.
            cont.invokeOnCancellation { ad.destroy() }
            ad.loadAd(
                ad.buildLoadAdConfig()
                    .withAdListener(object : InterstitialAdListener {
                        override fun onAdLoaded(ad: Ad?) {
                            // The isActive guard keeps resumption to at most one: a load reported
                            // after cancellation or after a failed load is dropped.
                            if (cont.isActive) cont.resume(wrapper)
                        }
                        // While the load is pending, an error destroys the ad and fails the load.
                        // Once resumed, the same listener reports later errors to the wrapper instead.
                        override fun onError(ad: Ad?, error: com.facebook.ads.AdError) {
                            if (cont.isActive) {
                                // The wrapper holds this same InterstitialAd, so destroying it
                                // releases the ad before the failure is thrown.
                                wrapper.destroy()
                                cont.resumeWithException(AdException(error.toAdError()))
                            } else wrapper.onError(ad, error)
                        }
                        // Clicks, impressions, display and dismissal reach the wrapper that the
                        // caller holds as its LoadedAd.
                        override fun onAdClicked(ad: Ad?) = wrapper.onAdClicked(ad)
                        override fun onLoggingImpression(ad: Ad?) = wrapper.onLoggingImpression(ad)
                        override fun onInterstitialDisplayed(ad: Ad?) = wrapper.onInterstitialDisplayed(ad)
                        override fun onInterstitialDismissed(ad: Ad?) = wrapper.onInterstitialDismissed(ad)
                    })
                    .build()
            )
        }

    /**
     * Follows the same flow as loadInterstitial, with a RewardedVideoAd held by a REWARDED
     * wrapper.
     */
    private suspend fun loadRewarded(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val ad = RewardedVideoAd(context, req.adUnitId)
            val wrapper = MetaFullScreenAd(AdFormat.REWARDED, req.ecpm, req.adUnitId, rewarded = ad)
            cont.invokeOnCancellation { ad.destroy() }
            ad.loadAd(
                ad.buildLoadAdConfig()
                    .withAdListener(object : RewardedVideoAdListener {
                        override fun onAdLoaded(ad: Ad?) {
                            if (cont.isActive) cont.resume(wrapper)
                        }
                        override fun onError(ad: Ad?, error: com.facebook.ads.AdError) {
                            if (cont.isActive) {
                                wrapper.destroy()
                                cont.resumeWithException(AdException(error.toAdError()))
                            } else wrapper.onError(ad, error)
                        }
                        override fun onAdClicked(ad: Ad?) = wrapper.onAdClicked(ad)
                        override fun onLoggingImpression(ad: Ad?) = wrapper.onLoggingImpression(ad)
                        // Completion and close carry no Ad argument in this listener, so they are
                        // forwarded to the wrapper without one.
                        override fun onRewardedVideoCompleted() = wrapper.onRewardedVideoCompleted()
                        override fun onRewardedVideoClosed() = wrapper.onRewardedVideoClosed()
                    })
                    .build()
            )
        }

    private suspend fun loadBanner(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val view = AdView(context, req.adUnitId, req.adSize.toMetaSize())
            cont.invokeOnCancellation { view.destroy() }
            view.loadAd(
                view.buildLoadAdConfig()
                    .withAdListener(object : AdListener {
                        override fun onAdLoaded(ad: Ad?) {
                            // A MetaBannerAd is created only on a successful load, so no wrapper
                            // exists while the load is pending.
                            if (cont.isActive) cont.resume(MetaBannerAd(req.ecpm, view))
                        }
                        // A failed load destroys the view; banner errors after a successful load
                        // are not passed on anywhere.
                        override fun onError(ad: Ad?, error: com.facebook.ads.AdError) {
                            if (cont.isActive) {
                                view.destroy()
                                cont.resumeWithException(AdException(error.toAdError()))
                            }
                        }
                        // Banner clicks and impressions are accepted and dropped.
                        override fun onAdClicked(ad: Ad?) {}
                        override fun onLoggingImpression(ad: Ad?) {}
                    })
                    .build()
            )
        }

    /**
     * MEDIUM_RECTANGLE maps to RECTANGLE_HEIGHT_250, LARGE_BANNER to BANNER_HEIGHT_90, and every
     * other core size to BANNER_HEIGHT_50.
     */
    private fun com.teldevel.core.model.AdSize.toMetaSize(): AdSize = when (this) {
        com.teldevel.core.model.AdSize.MEDIUM_RECTANGLE -> AdSize.RECTANGLE_HEIGHT_250
        com.teldevel.core.model.AdSize.LARGE_BANNER -> AdSize.BANNER_HEIGHT_90
        else -> AdSize.BANNER_HEIGHT_50
    }

    /**
     * Only codes 1000, 1001 and 1002 get a specific core code; every other value becomes INTERNAL.
     * For example, errorCode 1001 with message "x" yields NO_FILL and "Meta: x (code=1001)".
     */
    private fun com.facebook.ads.AdError.toAdError(): AdError {
        val code = when (errorCode) {
            1000 -> Code.NETWORK_ERROR
            1001 -> Code.NO_FILL
            1002 -> Code.ALREADY_LOADING
            else -> Code.INTERNAL
        }
        return AdError(code, "Meta: $errorMessage (code=$errorCode)", network)
    }
}
