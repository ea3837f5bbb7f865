package com.teldevel.core.waterfall

import android.content.Context
import android.os.SystemClock

import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.PlacementConfig
import com.teldevel.core.internal.TeldeVelLog
import com.teldevel.core.internal.AdapterRegistry
import com.teldevel.core.internal.toRequest
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout

/**
 * Runs a placement's waterfall: builds ordered rungs from the placement's
 * enabled entries, then walks them until one yields a loaded ad — sequentially (try the
 * best eCPM first) or in parallel batches (firing several at once).
 *
 * No per-network knowledge lives here: each rung is built through the registered
 * [com.teldevel.core.adapter.AdNetworkAdapter] and the generic `toRequest()`. Every
 * attempt — win or no-fill — is recorded as an observable [WaterfallResult.Attempt].
 */
internal class WaterfallEngine(
    private val registry: AdapterRegistry,
    private val configProvider: () -> AdConfig,
) {
    suspend fun load(
        context: Context,
        placement: PlacementConfig,
        format: AdFormat,
    ): WaterfallResult {
        val rungs = orderedRungs(placement, format)
        // With no rungs, the result is Lost with an empty attempt list and no load is tried.
        if (rungs.isEmpty()) return WaterfallResult.Lost(
            AdError(AdError.Code.NO_FILL, "No eligible waterfall rungs for '${placement.name}'"),
            emptyList(),
        )
        return if (placement.parallelLoad) loadParallel(context, placement, rungs)
        else loadSequential(context, placement, rungs)
    }

    /** Enabled entries → adapters supporting [format] → requests, eCPM-descending. */
    private fun orderedRungs(placement: PlacementConfig, format: AdFormat): List<Rung> =
        placement.entries
            .asSequence()
            .filter { it.enabled }
            .mapNotNull { entry ->
                val adapter = registry.adapter(entry.network) ?: return@mapNotNull null
                if (format !in adapter.supportedFormats) return@mapNotNull null
                Rung(AdNetwork(entry.network), entry.toRequest(format))
            }
            .sortedByDescending { it.request.ecpm }
            .toList()

    private suspend fun loadSequential(
        context: Context,
        placement: PlacementConfig,
        rungs: List<Rung>,
    ): WaterfallResult {
        // Each rung adds at most one attempt.
        val attempts = ArrayList<WaterfallResult.Attempt>(rungs.size)
        for (rung in rungs) {
            val (ad, attempt) = tryLoad(context, placement, rung)
            attempts += attempt
            if (ad != null) {
                TeldeVelLog.d("Waterfall '${placement.name}' won on ${rung.network} @ $${rung.request.ecpm}")
                return WaterfallResult.Won(ad, attempts)
            }
            // no-fill → fall through to the next (lower eCPM) rung
        }
        return WaterfallResult.Lost(AdError.noFill(), attempts)
    }

    /**
     * Parallel loading: load the placement's rungs concurrently in batches of
     * [PlacementConfig.parallelCount] (at least one), keep the highest-eCPM loaded ad,
     * and destroy the rest. If none loaded, move on to the next batch of rungs.
     */
    private suspend fun loadParallel(
        context: Context,
        placement: PlacementConfig,
        rungs: List<Rung>,
    ): WaterfallResult = coroutineScope {
        val attempts = ArrayList<WaterfallResult.Attempt>(rungs.size)
        // chunked() rejects sizes below 1, so a zero or negative parallelCount is raised to 1. For
        // example, 7 rungs with parallelCount 3 give batches of 3, 3 and 1.
        for (batch in rungs.chunked(placement.parallelCount.coerceAtLeast(1))) {
            // awaitAll keeps batch order and waits for every rung, so one slow rung can hold the
            // batch for up to loadTimeoutMs.
            val results = batch.map { async { tryLoad(context, placement, it) } }.awaitAll()
            attempts += results.map { it.second }
            val loaded = results.mapNotNull { it.first }
            // On equal eCPM, maxByOrNull keeps the first in batch order, which is the rung that
            // sorted earlier.
            val winner = loaded.maxByOrNull { it.ecpm }
            if (winner != null) {
                // destroy every loaded-but-not-served ad; exactly one is kept alive
                loaded.filter { it !== winner }.forEach { runCatching { it.destroy() } }
                TeldeVelLog.d("Waterfall '${placement.name}' won on ${winner.network} @ $${winner.ecpm}")
                return@coroutineScope WaterfallResult.Won(winner, attempts)
            }
        }
        WaterfallResult.Lost(AdError.noFill(), attempts)
    }

    /**
     * Load one rung, timing it and converting failure modes to an attempt record.
     * Timeouts, `AdException` (no-fill/error) and any other throwable are recorded
     * rather than rethrown; only the caller's cancellation is rethrown.
     */
    private suspend fun tryLoad(
        context: Context,
        placement: PlacementConfig,
        rung: Rung,
    ): Pair<LoadedAd?, WaterfallResult.Attempt> {
        // The adapter was present when rungs were ordered; this records a zero-latency INTERNAL
        // attempt if it is gone now.
        val adapter = registry.adapter(rung.network)
            ?: return null to attempt(rung, filled = false, latencyMs = 0, error = AdError(AdError.Code.INTERNAL, "adapter gone"))

        // Initialization runs before the clock starts, so its time is not in latencyMs and not
        // bounded by loadTimeoutMs.
        if (!registry.isInitialized(rung.network.key)) {
            registry.ensureInitialized(context, rung.network.key, configProvider())
        }

        // elapsedRealtime is monotonic, so wall-clock changes cannot skew latency.
        val start = SystemClock.elapsedRealtime()
        return try {
            val ad = withTimeout(placement.loadTimeoutMs) {
                adapter.loadAd(context, rung.request)
            }
            ad to attempt(rung, filled = true, latencyMs = elapsed(start), error = null)
        } catch (e: TimeoutCancellationException) {
            val error = AdError(AdError.Code.TIMEOUT, "Load timed out after ${placement.loadTimeoutMs}ms", rung.network)
            TeldeVelLog.d("Rung ${rung.network} timed out for '${placement.name}'")
            null to attempt(rung, filled = false, latencyMs = elapsed(start), error = error)
        } catch (e: AdException) {
            TeldeVelLog.d("Rung ${rung.network} no-fill for '${placement.name}': ${e.error.message}")
            null to attempt(rung, filled = false, latencyMs = elapsed(start), error = e.error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val error = AdError(AdError.Code.INTERNAL, e.message ?: "load error", rung.network, e)
            TeldeVelLog.w("Rung ${rung.network} threw for '${placement.name}'", e)
            null to attempt(rung, filled = false, latencyMs = elapsed(start), error = error)
        }
    }

    private fun elapsed(start: Long) = SystemClock.elapsedRealtime() - start

    private fun attempt(
        rung: Rung,
        filled: Boolean,
        latencyMs: Long,
        error: AdError?,
    ) = WaterfallResult.Attempt(rung.network, rung.request.adUnitId, rung.request.ecpm, filled, latencyMs, error)

    private data class Rung(val network: AdNetwork, val request: AdRequest)
}
