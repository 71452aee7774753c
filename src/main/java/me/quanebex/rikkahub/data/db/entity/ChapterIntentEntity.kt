/*
 * Defines a Room table row, also serializable with kotlinx.serialization, that records a chapter
 * intent for one conversation, keyed by a string id.
 */
package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The list-like columns are stored as plain strings that default to "[]". New rows start as
 * current with confidence 0.5. Callers must always supply id, conversationId and updatedAt, since
 * these have no defaults.
 */
@Entity(tableName = "chapter_intent")
@Serializable
data class ChapterIntentEntity(
    @PrimaryKey val id: String,
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("branch_path") val branchPath: String = "[]",
    @ColumnInfo("short_goal") val shortGoal: String = "",
    @ColumnInfo("required_beats") val requiredBeats: String = "[]",
    @ColumnInfo("blocked_decisions") val blockedDecisions: String = "[]",
    @ColumnInfo("pacing_state") val pacingState: String = "",
    @ColumnInfo("open_questions") val openQuestions: String = "[]",
    val confidence: Float = 0.5f,
    @ColumnInfo("is_current") val isCurrent: Boolean = true,
    @ColumnInfo("updated_at") val updatedAt: Long
)
