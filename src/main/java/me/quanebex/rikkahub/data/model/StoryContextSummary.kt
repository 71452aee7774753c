/*
 * Serializable record pairing a summary text with a list of source message ids.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

@Serializable
data class StoryContextSummary(
    val id: String = Uuid.random().toString(),
    val summary: String,
    val sourceMessageIds: List<String> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
)
