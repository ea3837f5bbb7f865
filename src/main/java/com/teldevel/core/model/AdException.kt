package com.teldevel.core.model

/**
 * A thin wrapper so that thrown failures still carry a typed [AdError].
 */
class AdException(
    val error: AdError,
) : Exception(error.message, error.cause) {
    /**
     * Wraps the fields in one AdError, so Exception gets the same message and cause.
     */
    constructor(
        code: AdError.Code,
        message: String,
        network: AdNetwork? = null,
        cause: Throwable? = null,
    ) : this(AdError(code, message, network, cause))
}
