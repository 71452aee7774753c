/*
 * Bundles proposed story-memory changes into one serializable value: an optional chapter intent
 * and scene state, plus three lists.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that leaves out any key still succeeds.
 */
@Serializable
data class StoryMemoryDraft(
    val chapterIntent: ChapterIntentDraft? = null,
    val sceneState: SceneStateDraft? = null,
    val relationshipFacts: List<RelationshipFactDraft> = emptyList(),
    val storyEvents: List<StoryEventDraft> = emptyList(),
    val userPreferences: List<UserPreferenceMemoryDraft> = emptyList(),
)
