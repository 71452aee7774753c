package me.quanebex.rikkahub.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A repeated non-null sourceMessageId within one conversation breaks the unique index; null ids
 * never collide, as SQLite treats nulls as distinct.
 */
@Entity(
    tableName = "profile_interview_sessions",
    indices = [
        Index(value = ["conversationId"]),
        Index(value = ["conversationId", "sourceMessageId"], unique = true),
    ],
)
data class ProfileInterviewSessionEntity(
    @PrimaryKey
    val id: String,
    val conversationId: String,
    val branchPath: String,
    val sourceType: String,
    val sourceMessageId: String?,
    val reflection: String,
    val questions: String,
    val answerSummary: String,
    val candidatePreferences: String,
    val candidateChapterIntent: String,
    val riskNotes: String,
    val status: String,
    val createdAt: Long,
    val updatedAt: Long,
)
