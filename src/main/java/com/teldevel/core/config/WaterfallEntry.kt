package com.teldevel.core.config

import kotlinx.serialization.Serializable

/**
 * One row of the ad waterfall, i.e. one possible source to try.
 *
 * NOTE: the JSON keys are `camelCase`.
 *
 * @param network  Ad network key.
 * @param adUnitId Ad unit id on that network.
 * @param ecpm     The eCPM value of this source.
 * @param enabled  Per-source switch.
 * @param extras   Free-form per-network parameters.
 */
@Serializable
data class WaterfallEntry(
    val network: String,
    val adUnitId: String,
    val ecpm: Double = 0.0,
    val enabled: Boolean = true,
    val bannerWidth: Int = 0,
    val bannerHeight: Int = 0,
    val extras: Map<String, String> = emptyMap(),
    val refreshSec: Int = 0,
    val minLoadGapSec: Int = 0,
)
