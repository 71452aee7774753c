/*
 * Serializable constraint on a user's story intent; every field has a default, so kotlinx can
 * decode input that omits any of them.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoryUserIntentConstraint(
    val kind: StoryUserIntentKind = StoryUserIntentKind.ActionInstruction,
    val speakerName: String = "",
    val mustIncludeLines: List<String> = emptyList(),
    val reason: String = "",
)
