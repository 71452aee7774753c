/*
 * Pairs a character card with a conversation's id and title.
 */
package me.quanebex.rikkahub.data.snapshot

import me.quanebex.rikkahub.data.model.CharacterCard

data class SnapshotPreviewCharacterCardSummary(
    val conversationId: String,
    val conversationTitle: String,
    val card: CharacterCard,
)
