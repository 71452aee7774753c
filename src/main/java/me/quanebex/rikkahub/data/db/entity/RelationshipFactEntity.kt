package me.quanebex.rikkahub.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both sides are indexed by name and by nullable card id, so facts without a linked card stay
 * searchable. Without a foreign key, deleting a conversation leaves these rows.
 */
@Entity(
    tableName = "relationship_facts",
    indices = [
        Index(value = ["conversationId"]),
        Index(value = ["conversationId", "targetName"]),
        Index(value = ["conversationId", "subjectName"]),
        Index(value = ["conversationId", "subjectCardId"]),
        Index(value = ["conversationId", "targetCardId"]),
    ],
)
data class RelationshipFactEntity(
    @PrimaryKey
    val id: String,
    val conversationId: String,
    val branchPath: String,
    val subjectCardId: String?,
    val subjectName: String,
    val targetCardId: String?,
    val targetName: String,
    val relationType: String,
    val summary: String,
    val confidence: Float,
    val sourceEventId: String?,
    val sourceMessageId: String?,
    val status: String,
    val validFrom: Long,
    val validTo: Long?,
    val isCurrent: Boolean,
    val updatedAt: Long,
)
