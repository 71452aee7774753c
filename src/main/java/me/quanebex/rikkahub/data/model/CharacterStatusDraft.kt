package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * The tracked character's state as the model reports it. A blank [characterName] or
 * [clearTrackedCharacter] clears the tracked character.
 */
@Serializable
data class CharacterStatusDraft(
    val characterName: String = "",
    val characterDescription: String = "",
    val characterAge: String = "",
    val clothingDescription: String = "",
    val pregnancyStatus: String = "",
    val emotionTags: List<String> = emptyList(),
    val clearTrackedCharacter: Boolean = false,
)
