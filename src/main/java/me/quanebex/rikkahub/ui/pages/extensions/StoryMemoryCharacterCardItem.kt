/*
 * Pairs a CharacterCard with the id and title of its conversation.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import me.quanebex.rikkahub.data.model.CharacterCard

data class StoryMemoryCharacterCardItem(
    val conversationId: String,
    val conversationTitle: String,
    val card: CharacterCard,
)
