/*
 * Serializable prompt section: a typed, keyed piece of text with an integer priority.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoryPromptSection(
    val type: StoryPromptSectionType,
    val key: String,
    val content: String,
    val priority: Int,
)
