package com.teldevel.core.adapter

import android.content.Context
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork

/**
 * Contract every network adapter must implement.
 *
 * Lifecycle:
 *   1. [initialize] is called with the resolved [AdapterConfig].
 *   2. [loadAd] is invoked per ad request and returns a [LoadedAd].
 */
interface AdNetworkAdapter {

    /** The network this adapter wraps. */
    val network: AdNetwork

    /** SDK version string of the wrapped network SDK. */
    val sdkVersion: String

    /** Ad formats this adapter is able to load. */
    val supportedFormats: Set<AdFormat>

    /**
     * Initializes the third-party SDK.
     *
     * Throws [AdException] on failure.
     */
    @Throws(AdException::class)
    suspend fun initialize(context: Context, config: AdapterConfig)

    /**
     * Forwards the resolved consent state to the third-party SDK.
     *
     * Default is a no-op so adapters that don't care about consent can ignore
     * this.
     */
    fun applyPrivacy(consent: PrivacyConsent) {}

    /**
     * Loads an ad for the given [request].
     */
    suspend fun loadAd(context: Context, request: AdRequest): LoadedAd
}
