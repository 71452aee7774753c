/*
 * Serializable value type grouping a goal string, pacing string, three string lists and a
 * confidence float.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts missing keys, and an empty constructor
 * gives empty values and 0.5 confidence.
 */
@Serializable
data class ProfileChapterIntentDraft(
    val shortGoal: String = "",
    val requiredBeats: List<String> = emptyList(),
    val blockedDecisions: List<String> = emptyList(),
    val pacingState: String = "",
    val openQuestions: List<String> = emptyList(),
    val confidence: Float = 0.5f,
)
