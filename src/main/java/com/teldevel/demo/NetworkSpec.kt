package com.teldevel.demo

/**
 * Describes one ad network. A null format field means that format is not offered.
 */
data class NetworkSpec(
    val key: String,
    val display: String,
    val note: String,
    val initParam: String?,          // init parameter name (e.g. "sdk_key"), null = none
    val initField: NetField?,        // field backing the init param, null = none
    val testMode: Boolean = false,   // serve test ads
    val interstitial: NetField? = null,
    val rewarded: NetField? = null,
    val banner: NetField? = null,
    val ecpm: Double = 1.0
) {
    /**
     * Looks up a unit field by format name. An unknown name such as "video" gives null.
     */
    fun field(format: String): NetField? = when (format) {
        "interstitial" -> interstitial
        "rewarded" -> rewarded
        "banner" -> banner
        else -> null
    }
}
