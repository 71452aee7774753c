/*
 * Serializable archived message; id, role and text have no defaults, so all must be present to
 * decode.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable
import me.quanebex.ai.core.MessageRole

@Serializable
data class StoryMemoryArchivedMessage(
    val id: String,
    val role: MessageRole,
    val text: String,
)
