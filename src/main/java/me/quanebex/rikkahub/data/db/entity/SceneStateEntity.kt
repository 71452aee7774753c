/*
 * Defines the Room table scene_state, holding snapshots of a conversation's scene with time,
 * location, situation, present characters and physical state as text. Each row also carries a
 * status and an updated_at timestamp. Rows belong to a ConversationEntity through a foreign key on
 * conversation_id.
 */
package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * With CASCADE, deleting a conversation row also deletes its scene states. The composite index
 * serves queries that filter by conversation and status and sort by updated_at. The unique index
 * keeps one state per non-null source message, while rows with a null source_message_id are not
 * limited.
 */
@Entity(
    tableName = "scene_state",
    foreignKeys = [
        ForeignKey(
            entity = ConversationEntity::class,
            parentColumns = ["id"],
            childColumns = ["conversation_id"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index(value = ["conversation_id"]),
        Index(value = ["conversation_id", "status", "updated_at"]),
        Index(value = ["conversation_id", "source_message_id"], unique = true),
    ],
)
/**
 * presentCharacterNames holds all names in one string column rather than a separate table.
 */
data class SceneStateEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("branch_path") val branchPath: String,
    @ColumnInfo("source_message_id") val sourceMessageId: String?,
    val status: String,
    @ColumnInfo("time_label") val timeLabel: String,
    @ColumnInfo("location_label") val locationLabel: String,
    @ColumnInfo("situation_summary") val situationSummary: String,
    @ColumnInfo("present_character_names") val presentCharacterNames: String,
    @ColumnInfo("physical_state_summary") val physicalStateSummary: String,
    @ColumnInfo("updated_at") val updatedAt: Long,
)
