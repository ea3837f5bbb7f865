/*
 * Connects the shared ad adapter contract to the Pangle SDK: initialize must succeed before loads,
 * and it turns the SDK's init callback into a suspending call. loadAd switches to the main
 * dispatcher and sends the request by format to one of three loaders. Each loader wraps the SDK's
 * load listener in a cancellable continuation and resumes it with a LoadedAd wrapper or an
 * AdException. Error codes from every listener pass through toAdError. applyPrivacy writes consent
 * flags straight into the SDK's global PAGConfig, independent of any load.
 */
package com.teldevel.pangle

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
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class PangleAdapter : AdNetworkAdapter {
    override val network = AdNetwork.PANGLE
    override val supportedFormats = setOf(AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.BANNER)
    override val sdkVersion: String get() = PAGSdk.getSDKVersion()

    override suspend fun initialize(context: Context, config: AdapterConfig) {
        // A missing app_id throws before the isInitSuccess check, so a bad config fails even when
        // the SDK is already running.
        val appId = config.get("app_id") ?: throw AdException(
            AdError.Code.INVALID_CONFIGURATION, "Pangle requires 'app_id'", network
        )
        if (PAGSdk.isInitSuccess()) return    // already done — avoid re-init
        // Only the application context is handed to the SDK, so no Activity passed in is held by
        // it.
        val appContext = context.applicationContext
        val pangleConfig = PAGConfig.Builder()
            .appId(appId)
            .debugLog(config.testMode)
            .build()
        // Suspends until the SDK calls success or fail; the isActive checks stop a late callback
        // from resuming a continuation that was cancelled or already resumed.
        suspendCancellableCoroutine { cont ->
            PAGSdk.init(
                appContext,
                pangleConfig,
                object : PAGSdk.PAGInitCallback {
                    override fun success() { if (cont.isActive) cont.resume(Unit) }
                    override fun fail(code: Int, msg: String?) {
                        if (cont.isActive) cont.resumeWithException(
                            AdException(
                                AdError.Code.INVALID_CONFIGURATION,
                                "Pangle init failed: $msg (code=$code)",
                                network
                            )
                        )
                    }
                }
            )
        }
    }

    override fun applyPrivacy(consent: PrivacyConsent) {
        // Each consent field is applied only when non-null, as 1 for true and 0 for false; a null
        // field leaves the SDK's existing setting untouched.
        consent.gdprConsent?.let { PAGConfig.setGDPRConsent(if (it) 1 else 0) }
        consent.ccpaDoNotSell?.let { PAGConfig.setDoNotSell(if (it) 1 else 0) }
        consent.isChildDirected?.let { PAGConfig.setChildDirected(if (it) 1 else 0) }
    }

    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd =
        withContext(Dispatchers.Main) {
            when (request.format) {
                AdFormat.INTERSTITIAL -> loadInterstitial(request)
                AdFormat.REWARDED -> loadRewarded(request)
                AdFormat.BANNER -> loadBanner(request)
                else -> throw AdException(
                    AdError.Code.INVALID_REQUEST,
                    "Pangle does not support ${request.format}",
                    network
                )
            }
        }

    private suspend fun loadInterstitial(req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            PAGInterstitialAd.loadAd(
                req.adUnitId,
                PAGInterstitialRequest(),
                object : PAGInterstitialAdLoadListener {
                    // Load failures are mapped through toAdError, so callers see the shared error
                    // codes rather than raw SDK integers.
                    override fun onError(code: Int, msg: String?) {
                        if (cont.isActive) cont.resumeWithException(
                            AdException(toAdError(code, msg))
                        )
                    }
                    override fun onAdLoaded(ad: PAGInterstitialAd) {
                        // The eCPM comes from the request, not from the loaded ad, so the wrapper
                        // reports whatever price the caller asked with.
                        if (cont.isActive) cont.resume(
                            PangleFullScreenAd(AdFormat.INTERSTITIAL, req.ecpm, req.adUnitId, interstitial = ad)
                        )
                    }
                }
            )
        }

    private suspend fun loadRewarded(req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            PAGRewardedAd.loadAd(
                req.adUnitId,
                PAGRewardedRequest(),
                object : PAGRewardedAdLoadListener {
                    override fun onError(code: Int, msg: String?) {
                        if (cont.isActive) cont.resumeWithException(
                            AdException(toAdError(code, msg))
                        )
                    }
                    override fun onAdLoaded(ad: PAGRewardedAd) {
                        if (cont.isActive) cont.resume(
                            PangleFullScreenAd(AdFormat.REWARDED, req.ecpm, req.adUnitId, rewarded = ad)
                        )
                    }
                }
            )
        }

    private suspend fun loadBanner(req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val bannerSize = req.adSize.toPangleSize()
            PAGBannerAd.loadAd(
                req.adUnitId,
                PAGBannerRequest(bannerSize),
                object : PAGBannerAdLoadListener {
                    override fun onError(code: Int, msg: String?) {
                        if (cont.isActive) cont.resumeWithException(
                            AdException(toAdError(code, msg))
                        )
                    }
                    override fun onAdLoaded(ad: PAGBannerAd) {
                        // Banners get their own wrapper, which shows through a view instead of
                        // show().
                        if (cont.isActive) cont.resume(PangleBannerAd(req.ecpm, ad))
                    }
                }
            )
        }

    /**
     * Only two sizes have explicit mappings; every other AdSize falls back to the 320x50 banner.
     */
    private fun AdSize.toPangleSize(): PAGBannerSize = when (this) {
        AdSize.MEDIUM_RECTANGLE -> PAGBannerSize.BANNER_W_300_H_250
        AdSize.LEADERBOARD -> PAGBannerSize.BANNER_W_728_H_90
        else -> PAGBannerSize.BANNER_W_320_H_50
    }

    /**
     * Maps raw SDK codes to shared codes and keeps the code and message in the text; for example
     * code 20001 with message "x" gives NO_FILL and "Pangle: x (code=20001)", while an unlisted
     * code gives INTERNAL.
     */
    private fun toAdError(code: Int, msg: String?): AdError {
        val ec = when (code) {
            20001 -> AdError.Code.NO_FILL
            40000, 50001 -> AdError.Code.NETWORK_ERROR
            else -> AdError.Code.INTERNAL
        }
        return AdError(ec, "Pangle: $msg (code=$code)", network)
    }
}
