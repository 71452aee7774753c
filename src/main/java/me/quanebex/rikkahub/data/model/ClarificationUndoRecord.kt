/*
 * Serializable record tying a list of edit changes to a task id, reason and timestamp.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClarificationUndoRecord(
    val id: String = "",
    val taskId: String = "",
    val reason: String = "",
    val createdAt: Long = 0L,
    val changes: List<ClarificationEditChange> = emptyList(),
)
