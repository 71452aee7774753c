package me.quanebex.ai.core

import kotlinx.serialization.Serializable

/**
 * Token counts of one generation. The usage-stats SQL reads these names from the stored message
 * JSON ($.usage.promptTokens and so on), so they must not be renamed.
 */
@Serializable
data class TokenUsage(
    val promptTokens: Int = 0,
    val completionTokens: Int = 0,
    val cachedTokens: Int = 0,
)
