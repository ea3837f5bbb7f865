package com.teldevel.core.config

/** Config provider that always returns the config it was created with. */
class StaticConfigProvider(private val config: AdConfig) : AdConfigProvider {
    override suspend fun fetch() = config

    companion object {
        /**
         * Malformed JSON throws here while building the provider, not later in fetch.
         */
        fun fromJson(json: String) = StaticConfigProvider(configJson.decodeFromString(AdConfig.serializer(), json))
    }
}
