package me.quanebex.rikkahub.data.model

import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity

/**
 * Either entity may be null; lists hold Any, so readers must know element types.
 */
data class StoryMemoryPromptContext(
    val chapterIntent: ChapterIntentEntity?,
    val sceneState: SceneStateEntity?,
    val relationshipFacts: List<Any>,
    val relevantEvents: List<Any>,
    val userPreferences: List<Any>,
    val shortTermSignals: List<Any>,
    val warnings: List<Any>,
)
