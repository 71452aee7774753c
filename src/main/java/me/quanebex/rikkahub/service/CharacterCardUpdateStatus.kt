package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.CharacterCard

/**
 * UI state of the automatic character-card update of a conversation.
 */
sealed class CharacterCardUpdateStatus {
    data object Idle : CharacterCardUpdateStatus()

    data object Updating : CharacterCardUpdateStatus()

    data object Skipped : CharacterCardUpdateStatus()

    data object Failed : CharacterCardUpdateStatus()

    data object Timeout : CharacterCardUpdateStatus()

    /** [updatedCards] pairs each changed card (old, new); [newCards] are the cards it added. */
    data class Updated(
        val updatedCards: List<Pair<CharacterCard, CharacterCard>>,
        val newCards: List<CharacterCard>,
    ) : CharacterCardUpdateStatus()
}
