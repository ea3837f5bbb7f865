/*
 * Bundles what an adapter's loadAd receives for one ad request.
 */
package com.teldevel.core.adapter

import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdSize

/**
 * When omitted, adSize is BANNER and extras is empty.
 */
data class AdRequest(
    val format: AdFormat,
    val adUnitId: String,
    val ecpm: Double,
    val adSize: AdSize = AdSize.BANNER,
    val extras: Map<String, String> = emptyMap(),
)
