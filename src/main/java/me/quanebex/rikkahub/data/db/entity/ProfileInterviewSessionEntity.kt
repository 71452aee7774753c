/*
 * Defines the Room table profile_interview_session, one row per interview session keyed by a
 * string id and tied to a conversation and branch path, with every text field stored as a non-null
 * string except the source message id.
 */
package me.quanebex.rikkahub.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows at most one session per conversation and non-null source message, but
 * SQLite treats NULLs as distinct, so many sessions with a null source_message_id can coexist.
 */
@Entity(
    tableName = "profile_interview_session",
    indices = [
        Index(value = ["conversation_id"]),
        Index(value = ["conversation_id", "source_message_id"], unique = true),
    ],
)
data class ProfileInterviewSessionEntity(
    @PrimaryKey
    val id: String,
    @ColumnInfo("conversation_id") val conversationId: String,
    @ColumnInfo("branch_path") val branchPath: String,
    @ColumnInfo("source_type") val sourceType: String,
    @ColumnInfo("source_message_id") val sourceMessageId: String?,
    val reflection: String,
    val questions: String,
    @ColumnInfo("answer_summary") val answerSummary: String,
    @ColumnInfo("candidate_preferences") val candidatePreferences: String,
    @ColumnInfo("candidate_chapter_intent") val candidateChapterIntent: String,
    @ColumnInfo("risk_notes") val riskNotes: String,
    val status: String,
    @ColumnInfo("created_at") val createdAt: Long,
    @ColumnInfo("updated_at") val updatedAt: Long,
)
