/*
 * Connects the shared ad-adapter contract to AppLovin MAX for interstitial, rewarded and banner
 * formats. initialize builds a MAX SDK configuration from the adapter config and suspends until
 * the SDK reports completion. loadAd then picks a loader by request format. Each loader turns
 * MAX's listener callbacks into a suspending call: it resumes with a wrapped ad on load, or throws
 * an AdException built from the MaxError on failure.
 */
package com.teldevel.applovin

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
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * AppLovin MAX adapter.
 *
 * Required [AdapterConfig] keys:
 *  - `sdk_key` – the AppLovin SDK key.
 */
class AppLovinAdapter : AdNetworkAdapter {
    override val network: AdNetwork = AdNetwork.APPLOVIN
    override val supportedFormats: Set<AdFormat> = setOf(
        AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.BANNER
    )
    /**
     * A getter, so the version is read from the SDK on each access rather than stored.
     */
    override val sdkVersion: String get() = AppLovinSdk.VERSION

    /**
     * Assigned only in initialize; as with any lateinit property, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sdk: AppLovinSdk

    override suspend fun initialize(context: Context, config: AdapterConfig) {
        // A missing key fails with INVALID_CONFIGURATION before any SDK call is made.
        val sdkKey = config.get("sdk_key")
            ?: throw AdException(
                AdError.Code.INVALID_CONFIGURATION,
                "AppLovin requires 'sdk_key'", network
            )
        // The application context, not the caller's context, is passed both to the SDK instance
        // and to its configuration.
        val appCtx = context.applicationContext
        sdk = AppLovinSdk.getInstance(appCtx)
        // Test device ids are set only when the list is non-empty, so an empty list leaves the
        // builder's default untouched.
        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, appCtx)
            .setMediationProvider("max")
            .apply { if (config.testDeviceIds.isNotEmpty()) setTestDeviceAdvertisingIds(config.testDeviceIds) }
            .build()
        // Suspends until the SDK's completion callback fires; the isActive check resumes the
        // continuation at most once and not after cancellation.
        suspendCancellableCoroutine { cont ->
            sdk.initialize(initConfig) {
                if (cont.isActive) cont.resume(Unit)
            }
        }
    }

    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd =
        withContext(Dispatchers.Main) {
            when (request.format) {
                AdFormat.INTERSTITIAL -> loadInterstitial(request)
                AdFormat.REWARDED     -> loadRewarded(request)
                AdFormat.BANNER       -> loadBanner(context, request)
                else -> throw AdException(
                    AdError.Code.INVALID_REQUEST,
                    "MAX does not support ${request.format}", network
                )
            }
        }

    private suspend fun loadInterstitial(req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val ad = MaxInterstitialAd(req.adUnitId)
            val wrapped = AppLovinFullScreenAd(
                AdFormat.INTERSTITIAL, req.ecpm, req.adUnitId,
                interstitial = ad
            )
            // Delegating to wrapped forwards every MaxAdListener callback except the two load
            // callbacks overridden here, so display and click events still reach the wrapper while
            // load results complete the coroutine.
            ad.setListener(object : MaxAdListener by wrapped {
                override fun onAdLoaded(loaded: MaxAd) {
                    if (cont.isActive) cont.resume(wrapped)
                }
                override fun onAdLoadFailed(unitId: String, error: MaxError) {
                    if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
                }
            })
            ad.setRevenueListener(MaxAdRevenueListener { })
            // If the caller stops waiting before a load callback arrives, the ad is destroyed.
            cont.invokeOnCancellation { ad.destroy() }
            ad.loadAd()
        }

    private suspend fun loadRewarded(req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val ad = MaxRewardedAd.getInstance(req.adUnitId)
            val wrapped = AppLovinFullScreenAd(
                AdFormat.REWARDED, req.ecpm, req.adUnitId,
                rewarded = ad
            )
            // Same delegation as the interstitial loader, through the rewarded listener interface,
            // so reward callbacks also reach wrapped.
            ad.setListener(object : MaxRewardedAdListener by wrapped {
                override fun onAdLoaded(loaded: MaxAd) {
                    if (cont.isActive) cont.resume(wrapped)
                }
                override fun onAdLoadFailed(unitId: String, error: MaxError) {
                    if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
                }
            })
            cont.invokeOnCancellation { ad.destroy() }
            ad.loadAd()
        }

    private suspend fun loadBanner(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val adView = MaxAdView(req.adUnitId, context)
            // This listener is written out in full rather than delegated. Only the two load
            // callbacks act, and the banner wrapper is created only once loading succeeds.
            adView.setListener(object : MaxAdViewAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    if (cont.isActive) cont.resume(AppLovinBannerAd(req.ecpm, adView))
                }
                override fun onAdLoadFailed(unitId: String, error: MaxError) {
                    if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
                }
                override fun onAdDisplayed(ad: MaxAd) {}
                override fun onAdHidden(ad: MaxAd) {}
                override fun onAdClicked(ad: MaxAd) {}
                @Deprecated("Deprecated in MAX")
                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
                override fun onAdExpanded(ad: MaxAd) {}
                override fun onAdCollapsed(ad: MaxAd) {}
            })
            // Destroys the view if the coroutine is cancelled while the banner is still loading.
            cont.invokeOnCancellation { adView.destroy() }
            adView.loadAd()
        }

    /**
     * Example: a MaxError with code 204 and message "x" becomes NO_FILL with message "MAX: x
     * (code=204)"; every other code maps to INTERNAL.
     */
    private fun MaxError.toAdError(): AdError {
        // 204 is MAX's no-fill code
        val code = when (this.code) {
            204 -> AdError.Code.NO_FILL
            else -> AdError.Code.INTERNAL
        }
        return AdError(code, "MAX: ${this.message} (code=${this.code})", network)
    }

    override fun applyPrivacy(consent: PrivacyConsent) { }
}
