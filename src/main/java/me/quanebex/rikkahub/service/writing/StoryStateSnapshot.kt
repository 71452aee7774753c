/*
 * Serializable story state passed to the revision prompt; the last three fields default to empty
 * strings, so callers may omit them.
 */
package me.quanebex.rikkahub.service.writing

import kotlinx.serialization.Serializable

@Serializable
data class StoryStateSnapshot(
    val compactScene: String,
    val compactRelationship: String,
    val recentEvents: String,
    val chapterGoal: String,
    val userPreferences: String,
    val characterStates: String = "",
    val continuityFacts: String = "",
    val plannerContract: String = "",
)
