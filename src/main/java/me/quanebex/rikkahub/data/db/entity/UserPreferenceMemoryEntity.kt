/*
 * Describes one stored user preference as a Room table row that kotlinx.serialization can also
 * encode, keyed by a string id and grouped by scope type and conversation id. List-like data is
 * kept as JSON array text.
 */
package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Every index starts with scope_type then conversation_id, so SQLite can use them only when
 * queries filter on both of those columns first.
 */
@Entity(
    tableName = "user_preference_memory",
    indices = [
        Index(value = ["scope_type", "conversation_id", "is_active", "preference_type", "created_at"]),
        Index(value = ["scope_type", "conversation_id", "category", "updated_at"]),
        Index(value = ["scope_type", "conversation_id", "source_message_id"]),
    ]
)
/**
 * When updatedAt is not passed, it takes the createdAt value, so a new row starts with equal
 * timestamps.
 */
@Serializable
data class UserPreferenceMemoryEntity(
    @PrimaryKey val id: String,
    @ColumnInfo("scope_type") val scopeType: String = "book",
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("branch_path") val branchPath: String = "[]",
    @ColumnInfo("preference_type") val preferenceType: String = "",
    val category: String = "",
    val preference: String = "",
    val summary: String = "",
    val evidence: String = "",
    @ColumnInfo("positive_examples") val positiveExamples: String = "[]",   // JSON array
    @ColumnInfo("negative_examples") val negativeExamples: String = "[]",   // JSON array
    val signals: String = "[]",            // JSON array
    val strength: Float = 0.5f,
    val confidence: Float = 0.5f,
    val status: String = "active",
    val applicability: String = "",
    @ColumnInfo("source_message_id") val sourceMessageId: String? = null,
    @ColumnInfo("is_active") val isActive: Boolean = true,
    @ColumnInfo("created_at") val createdAt: Long,
    @ColumnInfo("updated_at") val updatedAt: Long = createdAt,
)
