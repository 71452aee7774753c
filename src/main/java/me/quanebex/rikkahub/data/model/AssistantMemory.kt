package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * One thing an assistant remembers about the user.
 */
@Serializable
data class AssistantMemory(
    val id: Int,
    val content: String = "",
)
