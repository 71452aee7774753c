/*
 * Holds the stored story-memory records for a prompt: optional chapter intent and scene state,
 * lists of relationship facts, events and user preferences, plus untyped signal and warning lists.
 */
package me.quanebex.rikkahub.data.model

import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity

/**
 * Unlike the draft, it has no defaults and no serialization annotation, so callers must pass every
 * field.
 */
data class StoryMemoryPromptContext(
    val chapterIntent: ChapterIntentEntity?,
    val sceneState: SceneStateEntity?,
    val relationshipFacts: List<RelationshipFactEntity>,
    val relevantEvents: List<StoryEventEntity>,
    val userPreferences: List<UserPreferenceMemoryEntity>,
    val shortTermSignals: List<Any>,
    val warnings: List<Any>,
)
