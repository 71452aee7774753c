package me.quanebex.rikkahub.data.db.entity

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoded; id, conversationId and updatedAt must be
 * present.
 */
@Serializable
data class ChapterIntentEntity(
    val id: String,
    val conversationId: String,
    val branchPath: String = "[]",
    val shortGoal: String = "",
    val requiredBeats: String = "[]",
    val blockedDecisions: String = "[]",
    val pacingState: String = "",
    val openQuestions: String = "[]",
    val confidence: Float = 0.5f,
    val isCurrent: Boolean = true,
    val updatedAt: Long
)
