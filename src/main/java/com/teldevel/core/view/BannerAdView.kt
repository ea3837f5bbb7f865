package com.teldevel.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.teldevel.core.AdLoadCallback
import com.teldevel.core.TeldeVel
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.internal.TeldeVelLog
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.waterfall.WaterfallResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drop-in banner ad container. Place it in your layout, then call
 * [loadAd] once the SDK is initialized. Handles swapping ads when a new one
 * loads and cleans up on detach.
 */
class BannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later loadAd calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var current: LoadedAd? = null
    private var job: Job? = null

    @JvmOverloads
    fun loadAd(placement: String, callback: AdLoadCallback? = null) {
        val sdk = TeldeVel.getOrNull()
        if (sdk == null) {
            TeldeVelLog.e("BannerAdView.loadAd called before TeldeVel.initialize")
            callback?.onAdFailedToLoad(
                placement,
                AdError(AdError.Code.NOT_INITIALIZED, "SDK not initialized"),
            )
            return
        }
        val config = sdk.configStore.current.placement(placement)
        if (config == null) {
            callback?.onAdFailedToLoad(
                placement,
                AdError(AdError.Code.INVALID_CONFIGURATION, "Unknown placement '$placement'"),
            )
            return
        }

        // Cancelling the previous load keeps an older result from being swapped in after a newer
        // request.
        job?.cancel()
        job = scope.launch {
            // The load runs on IO, and the result is handled back on the main thread, where the
            // views may be changed. An ad won after this load was cancelled is destroyed.
            var loaded: WaterfallResult? = null
            val result = try {
                withContext(Dispatchers.IO) {
                    sdk.engine.load(context, config, AdFormat.BANNER).also { loaded = it }
                }
            } catch (e: CancellationException) {
                (loaded as? WaterfallResult.Won)?.ad?.runCatching { destroy() }
                throw e
            }
            when (result) {
                is WaterfallResult.Won -> {
                    swap(result.ad)
                    callback?.onAdLoaded(placement, result.ad.network, result.ad.ecpm)
                }
                is WaterfallResult.Lost -> {
                    callback?.onAdFailedToLoad(placement, result.error)
                }
            }
        }
    }

    private fun swap(ad: LoadedAd) {
        // runCatching lets the new ad be shown even if destroying the old one throws.
        current?.runCatching { destroy() }
        current = ad
        removeAllViews()
        // A null view leaves the container empty.
        ad.view()?.also { addView(it) }
    }

    override fun onDetachedFromWindow() {
        // Stops a pending load from attaching an ad after detach.
        job?.cancel()
        current?.runCatching { destroy() }
        current = null
        super.onDetachedFromWindow()
    }
}
