/*
 * Maps config values to request types: parseFormat matches a format name ignoring case and spaces,
 * and toRequest turns a waterfall entry into an AdRequest.
 */
package com.teldevel.core.internal

import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.config.WaterfallEntry
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdSize

internal fun parseFormat(raw: String): AdFormat? =
    AdFormat.entries.firstOrNull { it.name.equals(raw.trim(), ignoreCase = true) }

internal fun WaterfallEntry.toRequest(format: AdFormat): AdRequest = AdRequest(
    format = format,
    adUnitId = adUnitId,
    ecpm = ecpm,
    adSize = when {
        // The adaptive width marker selects the adaptive size.
        bannerWidth == AdSize.ADAPTIVE.width -> AdSize.ADAPTIVE
        // Both sides must be positive, e.g. 320x50; a zero or negative side falls back to the
        // standard banner.
        bannerWidth > 0 && bannerHeight > 0 -> AdSize(bannerWidth, bannerHeight)
        else -> AdSize.BANNER
    },
    extras = extras,
)
