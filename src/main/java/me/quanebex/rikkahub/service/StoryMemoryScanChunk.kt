/*
 * Immutable text chunk with message count and optional source node id.
 */
package me.quanebex.rikkahub.service

data class StoryMemoryScanChunk(
    val id: String,
    val sourceNodeId: String?,
    val messageCount: Int,
    val text: String,
)
