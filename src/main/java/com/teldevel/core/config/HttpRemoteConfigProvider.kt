/*
 * Fetches the ad config with one GET to a fixed URL on the IO dispatcher and decodes a 2xx UTF-8
 * body into AdConfig; any other status throws IllegalStateException.
 */
package com.teldevel.core.config

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Default [AdConfigProvider] that fetches a JSON config from a URL over `HttpURLConnection`
 * (no extra HTTP dependency). Decodes the body with `kotlinx.serialization`.
 */
public class HttpRemoteConfigProvider(
    private val url: String,
    private val headers: Map<String, String> = emptyMap(),
    private val connectTimeoutMs: Int = 5_000,
    private val readTimeoutMs: Int = 5_000,
) : AdConfigProvider {

    override suspend fun fetch(): AdConfig = withContext(Dispatchers.IO) {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = connectTimeoutMs
            readTimeout = readTimeoutMs
            setRequestProperty("Accept", "application/json")
            // Caller headers are set after the default, so an Accept entry in headers replaces
            // application/json.
            for ((key, value) in headers) setRequestProperty(key, value)
        }
        try {
            // Reading responseCode sends the request, so connect or timeout failures surface here
            // as IOException.
            val status = connection.responseCode
            if (status !in 200..299) {
                error("Config fetch failed: HTTP $status from $url")
            }
            val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            configJson.decodeFromString(AdConfig.serializer(), body)
        } finally {
            // Runs after success, status errors and parse failures alike.
            connection.disconnect()
        }
    }
}
