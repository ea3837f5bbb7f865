package com.teldevel.offerwall

import android.content.Context
import android.net.Uri
import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork

/**
 * Offerwall adapter for a partner offerwall that is a URL the SDK just needs
 * to render. There is no network SDK to initialize; the URL is the "loaded" state.
 *
 * Adapter config keys:
 *   - base_url     the offerwall base URL, e.g. https://offers.example/wall
 *   - user_id      the user id to embed as a query parameter
 *
 * Ad unit id format: `https://...` OR `<base_url>/<placement>` — if the
 * adUnitId doesn't start with http, the adapter joins it with base_url.
 */
class WebOfferwallAdapter(
    override val network: AdNetwork = AdNetwork("offerwall"),
) : AdNetworkAdapter {

    override val supportedFormats: Set<AdFormat> = setOf(AdFormat.OFFERWALL)
    override val sdkVersion: String = "web-1.0"

    private var baseUrl: String? = null
    private var defaultUserId: String? = null

    override suspend fun initialize(context: Context, config: AdapterConfig) {
        baseUrl = config["base_url"]
        defaultUserId = config["user_id"]
    }

    override suspend fun loadAd(context: Context, request: AdRequest): LoadedAd {
        if (request.format != AdFormat.OFFERWALL) {
            throw AdException(
                code = AdError.Code.INVALID_REQUEST,
                message = "Web offerwall only serves OFFERWALL",
                network = network,
            )
        }
        val url = resolveUrl(request)
        if (url.isBlank()) {
            throw AdException(
                code = AdError.Code.INVALID_CONFIGURATION,
                message = "Offerwall URL is empty for '${request.adUnitId}'",
                network = network,
            )
        }
        return WebOfferwallLoadedAd(
            network = network,
            ecpm = request.ecpm,
            url = url,
            adUnitId = request.adUnitId,
        )
    }

    private fun resolveUrl(request: AdRequest): String {
        val raw = request.adUnitId
        val absolute = if (raw.startsWith("http", ignoreCase = true)) {
            raw
        } else {
            // Join adUnitId path segment onto the configured base; without a base there is no URL.
            val base = baseUrl.orEmpty().trimEnd('/')
            if (base.isEmpty()) return ""
            val placement = raw.trimStart('/')
            "$base/$placement"
        }
        val userId = request.extras["user_id"] ?: defaultUserId
        return if (userId == null) {
            absolute
        } else {
            Uri.parse(absolute).buildUpon()
                .appendQueryParameter("user_id", userId)
                .build()
                .toString()
        }
    }
}
