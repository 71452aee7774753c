/*
 * Defines the Room table relationship_fact, where each row links a subject to a target within one
 * conversation and branch path. Each row carries a relation type, a summary and a Float
 * confidence, with a validity span and an isCurrent flag stored beside it.
 */
package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Every index leads with conversation_id, so lookups by subject or target name or card id are
 * served by an index only when they also filter on one conversation. None of these indexes is
 * unique, so duplicate facts are not rejected.
 */
@Entity(
    tableName = "relationship_fact",
    indices = [
        Index(value = ["conversation_id"]),
        Index(value = ["conversation_id", "target_name"]),
        Index(value = ["conversation_id", "subject_name"]),
        Index(value = ["conversation_id", "subject_card_id"]),
        Index(value = ["conversation_id", "target_card_id"]),
    ],
)
/**
 * Card ids are nullable while names are not, so a subject or target can be recorded by name alone;
 * validTo may be null while validFrom is always set.
 */
data class RelationshipFactEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("branch_path") val branchPath: String,
    @ColumnInfo("subject_card_id") val subjectCardId: String?,
    @ColumnInfo("subject_name") val subjectName: String,
    @ColumnInfo("target_card_id") val targetCardId: String?,
    @ColumnInfo("target_name") val targetName: String,
    @ColumnInfo("relation_type") val relationType: String,
    val summary: String,
    val confidence: Float,
    @ColumnInfo("source_event_id") val sourceEventId: String?,
    @ColumnInfo("source_message_id") val sourceMessageId: String?,
    val status: String,
    @ColumnInfo("valid_from") val validFrom: Long,
    @ColumnInfo("valid_to") val validTo: Long?,
    @ColumnInfo("is_current") val isCurrent: Boolean,
    @ColumnInfo("updated_at") val updatedAt: Long,
)
