package me.quanebex.ai.provider

import kotlinx.serialization.Serializable

/**
 * Whether the account balance of a provider is looked up and shown.
 */
@Serializable
data class BalanceOption(
    val enabled: Boolean = false,
)
