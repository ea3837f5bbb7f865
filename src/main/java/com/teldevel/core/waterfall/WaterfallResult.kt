/*
 * Models a waterfall load's outcome as either a filled ad or an error, each carrying the
 * per-network attempts made.
 */
package com.teldevel.core.waterfall

import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdNetwork

/**
 * The engine's final outcome.
 */
sealed class WaterfallResult {
    /** Every successful and failed attempt. */
    abstract val attempts: List<Attempt>

    /**
     * BannerAdView shows this ad, or destroys it if the load was cancelled first.
     */
    data class Won(
        val ad: LoadedAd,
        override val attempts: List<Attempt>,
    ) : WaterfallResult()

    data class Lost(
        val error: AdError,
        override val attempts: List<Attempt>,
    ) : WaterfallResult()

    /**
     * Describes one network try; error defaults to null.
     */
    data class Attempt(
        val network: AdNetwork,
        val adUnitId: String,
        val ecpm: Double,
        val filled: Boolean,
        val latencyMs: Long,
        val error: AdError? = null,
    )
}
