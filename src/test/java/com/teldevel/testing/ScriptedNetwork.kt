/*
 * Provides a fake ad network whose behavior is chosen per load by the ad unit id, for driving
 * waterfall outcomes without an SDK. The adapter records each ad it fills, so tests can later
 * check which ones the engine destroyed.
 */
package com.teldevel.testing

import android.app.Activity
import android.content.Context
import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay

/** A network whose ad unit id says what its load does: "slow", "throw", or any other to fill. */
class ScriptedAdapter(key: String, format: AdFormat = AdFormat.INTERSTITIAL) : AdNetworkAdapter {
    override val network = AdNetwork(key)
    override val sdkVersion = "test"
    /**
     * Only the format given to the constructor is supported, which is INTERSTITIAL unless another
     * is passed.
     */
    override val supportedFormats = setOf(format)
    /**
     * A thread-safe list, since parallel waterfall batches may fill ads concurrently.
     */
    val loaded = CopyOnWriteArrayList<ScriptedAd>()
    override suspend fun initialize(context: Context, config: AdapterConfig) {}
    /**
     * "slow" waits 60 s, so only a waterfall timeout or cancellation ends it in practice; "throw"
     * raises an IllegalStateException.
     */
    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd = when (request.adUnitId) {
        "slow" -> { delay(60_000); error("never") }
        "throw" -> error("SDK crashed")
        else -> ScriptedAd(request.format, network, request.ecpm).also { loaded += it }
    }
}

/** An ad with no view that records its destroy. */
class ScriptedAd(override val format: AdFormat, override val network: AdNetwork, override val ecpm: Double) : LoadedAd {
    var destroyed = false
    /**
     * Readiness is simply the negation of destroyed.
     */
    override val isReady get() = !destroyed
    override fun show(activity: Activity, callback: AdShowCallback) {}
    override fun destroy() { destroyed = true }
}
