package com.teldevel.core

import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdNetwork

/**
 * Receives ad-load events.
 *
 * All methods have default no-op bodies so callers only override the cases
 * they care about.
 */
interface AdLoadCallback {
    /**
     * A network produced a usable ad.
     *
     * @param placement logical placement name, echoed from the request.
     * @param network   the network that delivered the ad.
     * @param ecpm      the eCPM of the loaded ad.
     */
    fun onAdLoaded(placement: String, network: AdNetwork, ecpm: Double) {}

    /**
     * Loading failed.
     *
     * @param placement logical placement name, echoed from the request.
     * @param error     the error that ended the load.
     */
    fun onAdFailedToLoad(placement: String, error: AdError) {}
}
