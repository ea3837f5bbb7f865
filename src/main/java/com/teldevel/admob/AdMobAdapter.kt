package com.teldevel.admob

import android.content.Context

import com.teldevel.core.TeldeVel
import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdSize
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.AdRequest as GmaAdRequest
import com.google.android.gms.ads.AdSize as GmaAdSize

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * AdMob implementation of [AdNetworkAdapter]. Wraps the Google Mobile Ads SDK's callback
 * APIs into unified [LoadedAd]s, so the caller sees only TeldeVel's interfaces.
 */
public class AdMobAdapter : AdNetworkAdapter {

    override val network: AdNetwork = AdNetwork.ADMOB
    /**
     * Read from MobileAds on every access, not cached.
     */
    override val sdkVersion: String get() = MobileAds.getVersion().toString()
    override val supportedFormats: Set<AdFormat> = setOf(
        AdFormat.INTERSTITIAL,
        AdFormat.REWARDED,
        AdFormat.APP_OPEN,
        AdFormat.BANNER,
    )

    // Test-device ids from the last initialize; folded into the current RequestConfiguration
    // by [applyTestDevices] so already-applied privacy tagging is kept.
    @Volatile
    private var testDeviceIds: List<String> = emptyList()

    override suspend fun initialize(context: Context, config: AdapterConfig) {
        // Stored before MobileAds.initialize so the completion callback sees the ids of this call.
        testDeviceIds = config.testDeviceIds
        suspendCancellableCoroutine<Unit> { continuation ->
            MobileAds.initialize(context.applicationContext) {
                // applyTestDevices is a no-op when no ids were supplied.
                applyTestDevices()
                // The callback can arrive after the caller was cancelled; the isActive check keeps
                // it from resuming a finished continuation.
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
    }

    override fun applyPrivacy(consent: PrivacyConsent) {
        // Build on the CURRENT request configuration so unrelated fields (existing test-device
        // ids, max-ad-content-rating, …) are preserved while we layer on the privacy tagging.
        val builder = MobileAds.getRequestConfiguration().toBuilder()
        // A null flag leaves the existing child-directed tag untouched; only an explicit true or
        // false overwrites it.
        consent.isChildDirected?.let {
            builder.setTagForChildDirectedTreatment(
                if (it) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE,
            )
        }
        consent.isUnderAgeOfConsent?.let {
            builder.setTagForUnderAgeOfConsent(
                if (it) RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                else RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE,
            )
        }
        // Privacy tags apply only to requests built after this point, not to loads already in
        // flight.
        MobileAds.setRequestConfiguration(builder.build())
    }

    /**
     * Re-applies the CURRENT [RequestConfiguration] (which still holds any privacy tagging) with
     * [testDeviceIds] merged in, via `toBuilder()` — never a lone `updateRequestConfiguration`,
     * so tagging is not clobbered. No-op when no test-device ids have been supplied.
     */
    private fun applyTestDevices() {
        // An empty list keeps whatever test-device ids the current configuration already holds
        // rather than clearing them.
        if (testDeviceIds.isEmpty()) return
        val config = MobileAds.getRequestConfiguration().toBuilder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(config)
    }

    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd =
        // GMA loads are run on Main.
        withContext(Dispatchers.Main) {
            // Formats outside supportedFormats end in an INVALID_REQUEST AdException.
            when (request.format) {
                AdFormat.INTERSTITIAL -> loadInterstitial(context, request)
                AdFormat.REWARDED -> loadRewarded(context, request)
                AdFormat.APP_OPEN -> loadAppOpen(context, request)
                AdFormat.BANNER -> loadBanner(context, request)
                else -> throw AdException(
                    AdError.Code.INVALID_REQUEST,
                    "AdMob does not support ${request.format}",
                    network,
                )
            }
        }

    /**
     * A new request object is built for every load, so no state is shared between loads.
     */
    private fun gmaRequest(): GmaAdRequest = GmaAdRequest.Builder().build()

    private suspend fun loadInterstitial(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            InterstitialAd.load(
                context, req.adUnitId, gmaRequest(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        // ecpm and ad unit id come from the request, not from the loaded ad.
                        if (cont.isActive) cont.resume(AdMobFullScreenAd(AdFormat.INTERSTITIAL, req.ecpm, req.adUnitId, ad))
                    }
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // Load failures reach the caller as an AdException carrying the mapped
                        // AdError.
                        if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
                    }
                },
            )
        }

    private suspend fun loadRewarded(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            RewardedAd.load(
                context, req.adUnitId, gmaRequest(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        if (cont.isActive) cont.resume(AdMobFullScreenAd(AdFormat.REWARDED, req.ecpm, req.adUnitId, ad))
                    }
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
                    }
                },
            )
        }

    private suspend fun loadAppOpen(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            AppOpenAd.load(
                context, req.adUnitId, gmaRequest(),
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        if (cont.isActive) cont.resume(AdMobFullScreenAd(AdFormat.APP_OPEN, req.ecpm, req.adUnitId, ad))
                    }
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
                    }
                },
            )
        }

    private suspend fun loadBanner(context: Context, req: AdRequest): LoadedAd =
        suspendCancellableCoroutine { cont ->
            val view = AdView(context).apply {
                adUnitId = req.adUnitId
                setAdSize(toGmaSize(req.adSize, context))
                // Report banner paid-event revenue into the unified revenue hook. The listener is
                // looked up at fire time, so it can be attached/detached after the ad is created.
                setOnPaidEventListener {
                    // Looked up at fire time, so revenue is dropped when TeldeVel is not initialized
                    // or no listener is set. Micros convert to currency units, e.g. 1_500_000
                    // micros gives 1.5.
                    TeldeVel.getOrNull()?.revenueListener?.invoke(
                        RevenueInfo(network, AdFormat.BANNER, req.adUnitId, it.valueMicros / 1e6, it.currencyCode),
                    )
                }
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // this@apply is the AdView being built, not the AdListener; the banner
                        // wrapper holds that view.
                        if (cont.isActive) cont.resume(AdMobBannerAd(req.ecpm, this@apply))
                    }
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        if (cont.isActive) cont.resumeWithException(AdException(error.toAdError()))
                    }
                }
            }
            // Registered before loadAd so a cancelled load still destroys the AdView instead of
            // leaving it alive with its listeners attached.
            cont.invokeOnCancellation { view.destroy() }
            view.loadAd(gmaRequest())
        }

    /** Map the unified [AdSize] to a GMA adaptive/fixed size. */
    private fun toGmaSize(adSize: AdSize, context: Context): GmaAdSize = when {
        // Adaptive sizes ignore width and height and use the full width in the current
        // orientation.
        adSize.isAdaptive -> GmaAdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            GmaAdSize.FULL_WIDTH,
        )
        // Exact matches use the GMA preset; any other size falls through to a custom
        // width-by-height size.
        adSize == AdSize.MEDIUM_RECTANGLE -> GmaAdSize.MEDIUM_RECTANGLE
        adSize == AdSize.LEADERBOARD -> GmaAdSize.LEADERBOARD
        adSize == AdSize.LARGE_BANNER -> GmaAdSize.LARGE_BANNER
        else -> GmaAdSize(adSize.width, adSize.height)
    }
}
