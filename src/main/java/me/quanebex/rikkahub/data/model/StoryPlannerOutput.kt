/*
 * Holds one structured plan for a story passage as a single serializable value: two shift flags,
 * text fields and lists of strings and of KeyCharacter entries.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills any field absent from the input
 * with false, an empty string or an empty list rather than failing. KeyCharacter must itself be
 * serializable for this class to compile.
 */
@Serializable
data class StoryPlannerOutput(
    val sceneShift: Boolean = false,
    val viewpointShift: Boolean = false,
    val inputReading: String = "",
    val narrativeFunction: String = "",
    val expansionStrategy: String = "",
    val narrativeValue: String = "",
    val detailBudget: String = "",
    val dramaticQuestion: String = "",
    val focusCharacters: List<String> = emptyList(),
    val focusItems: List<String> = emptyList(),
    val requiredDramaticAction: String = "",
    val mustIncludeLines: List<String> = emptyList(),
    val mustKeepFacts: List<String> = emptyList(),
    val recalledMemories: List<String> = emptyList(),
    val storyOutline: List<String> = emptyList(),
    val endingBeat: String = "",
    val forbiddenDrift: List<String> = emptyList(),
    val writingGoal: String = "",
    val contextSummary: String = "",
    val activeRelationships: String = "",
    val recentKeyEvents: String = "",
    val userFocus: String = "",
    val chapterDirection: String = "",
    val keyCharacters: List<KeyCharacter> = emptyList(),
)
