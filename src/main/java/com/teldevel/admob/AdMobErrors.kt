/*
 * Converts an AdMob LoadAdError into the framework AdError. No-fill, network and invalid-request
 * codes map directly, and any other code becomes INTERNAL. The message keeps both the SDK text and
 * the numeric code.
 */
package com.teldevel.admob

import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdNetwork
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

internal fun LoadAdError.toAdError(): AdError = AdError(
    code = when (code) {
        AdRequest.ERROR_CODE_NO_FILL -> AdError.Code.NO_FILL
        AdRequest.ERROR_CODE_NETWORK_ERROR -> AdError.Code.NETWORK_ERROR
        AdRequest.ERROR_CODE_INVALID_REQUEST -> AdError.Code.INVALID_CONFIGURATION
        else -> AdError.Code.INTERNAL
    },
    message = "AdMob: $message (code=$code)",
    network = AdNetwork.ADMOB,
)
