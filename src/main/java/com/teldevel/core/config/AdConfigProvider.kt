package com.teldevel.core.config

/**
 * Source of [AdConfig] (remote JSON or a fixture).
 */
public interface AdConfigProvider {
    /** Fetches the current config. May throw on network/parse failure. */
    public suspend fun fetch(): AdConfig
}
