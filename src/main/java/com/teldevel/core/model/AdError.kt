package com.teldevel.core.model

/**
 * Describes a failed ad operation: a [Code], a human-readable message and,
 * optionally, the network involved and the underlying cause.
 */
data class AdError(
    val code: Code,
    val message: String,
    val network: AdNetwork? = null,
    val cause: Throwable? = null,
) {
    enum class Code {
        /** No ad could be returned from any network in the waterfall. */
        NO_FILL,

        /** A network SDK reported a transport/server error. */
        NETWORK_ERROR,

        /** The SDK was configured incorrectly. */
        INVALID_CONFIGURATION,

        /** The SDK was not initialized before this operation. */
        NOT_INITIALIZED,

        /** The request did not complete in time. */
        TIMEOUT,

        /** A load for the same request was already in flight. */
        ALREADY_LOADING,

        /** No ad was ready to show. */
        NOT_READY,

        /** The ad could not be displayed. */
        SHOW_FAILED,

        /** The request itself was malformed. */
        INVALID_REQUEST,

        /** An unexpected SDK or runtime error. */
        INTERNAL,
    }

    /**
     * Shows "-" when network is null and always leaves out cause, so the text holds only code,
     * network key and message on one line.
     */
    override fun toString(): String = "AdError(code=$code, network=${network?.key ?: "-"}, message=$message)"

    /**
     * Both factories leave network and cause null, so these errors print network=- and name no
     * particular network.
     */
    companion object {
        /** Convenience factories. */
        fun noFill(message: String = "No fill from any network in the waterfall"): AdError =
            AdError(Code.NO_FILL, message)

        fun notReady(message: String = "No ad is ready to show"): AdError =
            AdError(Code.NOT_READY, message)
    }
}
