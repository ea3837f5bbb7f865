package com.teldevel.core.model

/**
 * The reward earned for completing a rewarded ad.
 *
 * @property amount Amount of the reward.
 * @property type Currency/type identifier of the reward.
 * @property network The network that paid this reward.
 * @property transactionId An identifier for this specific reward event, if one is available.
 */
data class AdReward(
    val amount: Int,
    val type: String,
    val network: AdNetwork,
    val transactionId: String? = null,
)
