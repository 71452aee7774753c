package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * What one story-memory scan has done: the ids of the chunks it has finished, in scan order.
 */
@Serializable
data class StoryMemoryScanProgress(
    val completedChunkIds: List<String> = emptyList(),
)
