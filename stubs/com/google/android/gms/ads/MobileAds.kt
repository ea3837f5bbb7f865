// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the
// AdMob adapter calls. Init succeeds, a non-blank unit id loads, a blank one fails to load.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    private var requestConfiguration = RequestConfiguration()

    fun getVersion(): String = "23.0.0-stub"

    /**
     * Calls back before returning, unlike the Google Mobile Ads SDK, which initializes its
     * adapters in the background and calls back later.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete()

    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

class RequestConfiguration(
    val tagForChildDirectedTreatment: Int = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED,
    val tagForUnderAgeOfConsent: Int = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED,
    val testDeviceIds: List<String> = emptyList(),
) {
    fun toBuilder() = Builder(tagForChildDirectedTreatment, tagForUnderAgeOfConsent, testDeviceIds)

    class Builder(private var childDirected: Int, private var underAge: Int, private var testIds: List<String>) {
        fun setTagForChildDirectedTreatment(tag: Int) = apply { childDirected = tag }
        fun setTagForUnderAgeOfConsent(tag: Int) = apply { underAge = tag }
        fun setTestDeviceIds(ids: List<String>) = apply { testIds = ids.toList() }
        fun build() = RequestConfiguration(childDirected, underAge, testIds)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

/** Loads [adUnitId]: a blank id fails as an invalid request, any other one loads [ad]. */
internal fun <T> AdLoadCallback<T>.deliver(adUnitId: String, ad: () -> T) =
    if (adUnitId.isBlank()) onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id is blank"))
    else onAdLoaded(ad())

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(e: AdError) {}
}

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {
    object PrecisionType {
        const val ESTIMATED = 1
        const val PUBLISHER_PROVIDED = 2
        const val PRECISE = 3
    }
}

/** What every full-screen ad does when shown: shown, paid 0, (rewarded), dismissed. */
abstract class FullScreenAdBase {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null

    /**
     * Runs shown, paid, reward and dismissed before returning, unlike the Google Mobile Ads SDK,
     * where dismissal comes only when the user closes the ad.
     */
    protected fun present(reward: () -> Unit = {}) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        onPaidEventListener?.onPaidEvent(AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 0))
        reward()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}
