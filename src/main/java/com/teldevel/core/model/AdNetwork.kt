package com.teldevel.core.model

/**
 * Type-safe, stable identifier for a network SDK.
 *
 * Known networks have companion constants for convenience; other keys can be
 * created directly.
 */
@JvmInline
value class AdNetwork(
    val key: String,
) {
    /**
     * Equality is by key alone, so AdNetwork("admob") equals ADMOB, while "AdMob" is a different
     * network.
     */
    companion object {
        val ADMOB = AdNetwork("admob")
        val APPLOVIN = AdNetwork("applovin")
        val UNITY = AdNetwork("unity")
        val META = AdNetwork("meta")
        val IRONSOURCE = AdNetwork("ironsource")
        val PANGLE = AdNetwork("pangle")
        val TAPJOY = AdNetwork("tapjoy")
        val ADGEM = AdNetwork("adgem")
        val BITLABS = AdNetwork("bitlabs")
    }
}
