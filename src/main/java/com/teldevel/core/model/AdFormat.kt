package com.teldevel.core.model

/**
 * The ad format a request is targeting.
 */
enum class AdFormat {
    /** Full-screen advertisement shown between content. */
    INTERSTITIAL,

    /** Full-screen ad that pays out an [AdReward] when the user completes a view. */
    REWARDED,

    /** In-line banner placed in a view hierarchy. */
    BANNER,

    /** Full-screen ad shown when the app opens. */
    APP_OPEN,

    /** Ad whose creative is rendered by the app's own UI. */
    NATIVE,

    /** Offerwall listing third-party offers. */
    OFFERWALL,
}
