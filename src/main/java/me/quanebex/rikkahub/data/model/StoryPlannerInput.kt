/*
 * Carries everything a story planner is given as one serializable value: the user's intent and its
 * constraint, pacing choices, and lists of context facts.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so fields missing from serialized input take these values.
 */
@Serializable
data class StoryPlannerInput(
    val userIntent: String = "",
    val inputConstraint: StoryUserIntentConstraint = StoryUserIntentConstraint(),
    val clarificationGuidance: String = "",
    val pacingMode: StoryPacingMode = StoryPacingMode.Normal,
    val carefulGranularity: CarefulPacingGranularity = CarefulPacingGranularity.Direction,
    val customCarefulRule: String = "",
    val recentContext: List<String> = emptyList(),
    val sceneFacts: List<String> = emptyList(),
    val activeCharacterFacts: List<String> = emptyList(),
    val lorebookFacts: List<String> = emptyList(),
    val recalledMemories: List<String> = emptyList(),
)
