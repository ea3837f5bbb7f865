package com.teldevel.core.adapter

/**
 * Per-network configuration handed to an adapter.
 *
 * The `params` map carries the network-specific keys — typical keys include
 * `sdk_key`, `api_key`, `app_key` and `app_id`, available as the constants
 * below.
 */
data class AdapterConfig(
    /** Opaque key/value bag whose meaning is defined per network. */
    val params: Map<String, String> = emptyMap(),
    /** Whether the adapter should request test ads. */
    val testMode: Boolean = false,
    /** Devices to register as test devices where the network supports it. */
    val testDeviceIds: List<String> = emptyList(),
) {
    /** Convenience accessor that returns null when the key is missing. */
    operator fun get(key: String): String? = params[key]

    /** Convenience accessor that throws if the key is missing. */
    fun require(key: String): String =
        params[key] ?: error("AdapterConfig missing required param '$key'")

    /**
     * Key names for get and require. require throws IllegalStateException when a key is absent, so
     * read optional keys through get, which returns null instead.
     */
    companion object {
        const val SDK_KEY: String = "sdk_key"
        const val API_KEY: String = "api_key"
        const val APP_KEY: String = "app_key"
        const val APP_ID: String = "app_id"
    }
}
