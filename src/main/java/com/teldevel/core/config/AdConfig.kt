package com.teldevel.core.config

import kotlinx.serialization.Serializable

/**
 * SDK configuration that drives initialization and per-placement behaviour.
 */
@Serializable
public data class AdConfig(
    /** Config version. Configs with a lower version than the current one are ignored. */
    val version: Long = 0,
    /** SDKs to initialize with per-network settings from config. */
    val networks: List<NetworkInitConfig> = emptyList(),
    /** Per-placement ad-unit definitions and strategy. */
    val placements: List<PlacementConfig> = emptyList(),
) {
    /** Returns the placement config for [name], or null if not defined in config. */
    public fun placement(name: String): PlacementConfig? = placements.firstOrNull { it.name == name }

    /**
     * EMPTY has version 0, so AdConfigStore.update accepts any non-negative version over it, while
     * seed needs a version of at least 1.
     */
    public companion object {
        /** Empty cold-start config. */
        public val EMPTY: AdConfig = AdConfig()
    }
}
