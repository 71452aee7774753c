/*
 * Bundles one conversation with a list of character cards; neither field has a default, so both
 * must be given.
 */
package me.quanebex.rikkahub.data.snapshot

import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation

data class SnapshotPreviewConversationDetail(
    val conversation: Conversation,
    val characterCards: List<CharacterCard>,
)
