package me.quanebex.rikkahub.data.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a conversation cascades to its scene states. In the unique index, rows with null
 * sourceMessageId never collide; a repeated non-null id within one conversation is rejected.
 */
@Entity(
    tableName = "scene_states",
    foreignKeys = [
        ForeignKey(
            entity = ConversationEntity::class,
            parentColumns = ["id"],
            childColumns = ["conversationId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index(value = ["conversationId"]),
        Index(value = ["conversationId", "status", "updatedAt"]),
        Index(value = ["conversationId", "sourceMessageId"], unique = true),
    ],
)
data class SceneStateEntity(
    @PrimaryKey
    val id: String,
    val conversationId: String,
    val branchPath: String,
    val sourceMessageId: String?,
    val status: String,
    val timeLabel: String,
    val locationLabel: String,
    val situationSummary: String,
    val presentCharacterNames: String,
    val physicalStateSummary: String,
    val updatedAt: Long,
)
