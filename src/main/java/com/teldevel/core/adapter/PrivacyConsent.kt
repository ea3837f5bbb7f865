package com.teldevel.core.adapter

/**
 * Resolved privacy consent for the current session. `null` means unknown.
 */
data class PrivacyConsent(
    /** Whether GDPR consent was given. */
    val gdprConsent: Boolean? = null,
    /** True = "Do Not Sell my data". */
    val ccpaDoNotSell: Boolean? = null,
    /** Whether the app is child-directed. */
    val isChildDirected: Boolean? = null,
    /** Whether the user is under the age of consent. */
    val isUnderAgeOfConsent: Boolean? = null,
)
