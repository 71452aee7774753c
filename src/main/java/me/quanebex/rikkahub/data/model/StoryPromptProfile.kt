/*
 * Serializable profile record: an id, a display name, three prompt strings that default to blank,
 * and a legacy flag.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoryPromptProfile(
    val id: String,
    val displayName: String,
    val defaultEnginePrompt: String = "",
    val defaultStyleRules: String = "",
    val outputProtocol: String = "",
    val legacyMode: Boolean = false,
)
