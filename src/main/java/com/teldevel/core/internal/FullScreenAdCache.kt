/*
 * Keeps at most one loaded ad per placement, fills it through the waterfall engine on the IO
 * dispatcher, and delivers results to callbacks through mainExecutor. load first checks the cache,
 * then records its callback in the loading map. Only the caller that creates the map entry
 * resolves the config and launches a request, and whichever path finishes removes the entry and
 * notifies every waiting callback. show removes the ad from the cache before using it, and
 * destroyAll empties both maps.
 */
package com.teldevel.core.internal

import android.app.Activity
import android.content.Context
import com.teldevel.core.AdLoadCallback
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.config.AdConfigStore
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdReward
import com.teldevel.core.waterfall.WaterfallEngine
import com.teldevel.core.waterfall.WaterfallResult
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared engine behind full-screen ads: a per-placement cache of one loaded ad,
 * an in-flight de-duplication set (so two racing loads never both start a
 * request), cache-eviction on every show outcome, and optional auto-reload.
 */
internal class FullScreenAdCache(
    private val appContext: Context,
    private val configStore: AdConfigStore,
    private val engine: WaterfallEngine,
    private val scope: CoroutineScope,
    private val mainExecutor: (() -> Unit) -> Unit,
    private val onRevenue: (RevenueInfo) -> Unit,
    private val autoReload: Boolean = true,
) {
    /**
     * Holds at most one ad per placement key; show removes the entry, so an ad found here has not
     * yet been handed to show.
     */
    private val cache = ConcurrentHashMap<String, LoadedAd>()
    /** Placements with a load in flight, each with the callbacks waiting for its result. */
    private val loading = ConcurrentHashMap<String, MutableList<AdLoadCallback?>>()

    /**
     * A missing placement and an ad whose isReady is false both count as not ready.
     */
    fun isReady(placement: String): Boolean = cache[placement]?.isReady == true

    fun load(placement: String, format: AdFormat, callback: AdLoadCallback?) {
        val ad = cache[placement]
        if (ad?.isReady == true) {
            mainExecutor { callback?.onAdLoaded(placement, ad.network, ad.ecpm) }
            return
        }
        // A racing load never starts a second request: its callback waits for the one in flight.
        var joined = false
        // compute runs atomically per key, so exactly one caller sees waiting as null and owns the
        // request; for example, two calls for "home" give the first a new list [cb1], and the
        // second joins it as [cb1, cb2].
        loading.compute(placement) { _, waiting ->
            joined = waiting != null
            (waiting ?: mutableListOf()).apply { add(callback) }
        }
        if (joined) {
            TeldeVelLog.d("Load already in flight for '$placement'")
            return
        }
        val placementConfig = configStore.current.placement(placement)
        if (placementConfig == null) {
            // Removing the entry here also fails any callbacks that joined in the meantime, and it
            // lets a later load for this placement try again.
            val callbacks = loading.remove(placement).orEmpty()
            mainExecutor {
                callbacks.forEach { it?.onAdFailedToLoad(
                    placement,
                    AdError(AdError.Code.INVALID_CONFIGURATION, "Unknown placement '$placement'"),
                ) }
            }
            return
        }
        scope.launch {
            val result = withContext(Dispatchers.IO) { engine.load(appContext, placementConfig, format) }
            // The entry is removed before results are delivered, so a load issued from inside a
            // callback starts a new request instead of joining this finished one.
            val callbacks = loading.remove(placement).orEmpty()
            when (result) {
                is WaterfallResult.Won -> {
                    // A cached ad that expired is replaced, and destroyed.
                    cache.put(placement, result.ad)?.runCatching { destroy() }
                    mainExecutor { callbacks.forEach { it?.onAdLoaded(placement, result.ad.network, result.ad.ecpm) } }
                }
                is WaterfallResult.Lost -> mainExecutor {
                    callbacks.forEach { it?.onAdFailedToLoad(placement, result.error) }
                }
            }
        }
    }

    fun show(activity: Activity, placement: String, format: AdFormat, callback: AdShowCallback?) {
        // Taking the ad out first means a concurrent show for the same placement finds nothing and
        // reports not ready.
        val ad = cache.remove(placement)
        if (ad == null || !ad.isReady) {
            // A removed ad that is no longer ready is destroyed here, since nothing else holds it
            // any more.
            if (ad != null) runCatching { ad.destroy() }
            mainExecutor {
                callback?.onShowFailed(AdError.notReady("No ad ready for '$placement'"))
            }
            load(placement, format, null) // schedule a fresh one
            return
        }
        mainExecutor {
            ad.show(activity, object : AdShowCallback {
                override fun onShown() = callback?.onShown() ?: Unit
                override fun onClicked() = callback?.onClicked() ?: Unit
                override fun onReward(reward: AdReward) = callback?.onReward(reward) ?: Unit
                // Revenue reaches the shared onRevenue hook before the caller's own callback.
                override fun onRevenuePaid(info: RevenueInfo) {
                    onRevenue(info)
                    callback?.onRevenuePaid(info)
                }
                override fun onShowFailed(error: AdError) {
                    runCatching { ad.destroy() }
                    callback?.onShowFailed(error)
                    if (autoReload) load(placement, format, null)
                }
                override fun onDismissed() {
                    // Dismissal and show failure are where the shown ad is destroyed; with
                    // autoReload the placement is then refilled with no callback attached.
                    runCatching { ad.destroy() }
                    callback?.onDismissed()
                    if (autoReload) load(placement, format, null)
                }
            })
        }
    }

    fun destroyAll() {
        cache.values.forEach { runCatching { it.destroy() } }
        cache.clear()
        loading.clear()
    }
}
