package com.teldevel.core.adapter

import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork

/**
 * Paid-impression (revenue) event reported by an [AdNetworkAdapter].
 */
data class RevenueInfo(
    val network: AdNetwork,
    val format: AdFormat,
    val adUnitId: String,

    /** Revenue in [currency]. */
    val revenue: Double,

    /** Currency code, `USD` by default. */
    val currency: String = "USD",

    /** Confidence level of the [revenue] figure. */
    val precision: Precision = Precision.ESTIMATED,
) {
    /**
     * Only ESTIMATED makes estimated true; EXACT and PUBLISHER_DEFINED both count as
     * non-estimates. ESTIMATED is the default when unspecified.
     */
    enum class Precision {
        EXACT,
        PUBLISHER_DEFINED,
        ESTIMATED,
    }

    /** `true` when the value is only an estimate. */
    val estimated: Boolean get() = precision == Precision.ESTIMATED
}
