package me.quanebex.ai.ui

import me.quanebex.ai.core.TokenUsage

/**
 * A generation result from a provider, or one streamed piece of it; [usage] comes with the chunk
 * that reports the token counts, usually the last.
 */
data class MessageChunk(
    val id: String,
    val model: String,
    val choices: List<UIMessageChoice>,
    val usage: TokenUsage? = null,
)
