package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.CharacterCard

/**
 * The outcome of one automatic character-card update, mapped to [CharacterCardUpdateStatus].
 */
sealed class CharacterCardUpdateResult {
    data object Idle : CharacterCardUpdateResult()

    data object Skipped : CharacterCardUpdateResult()

    data object Failed : CharacterCardUpdateResult()

    data object Timeout : CharacterCardUpdateResult()

    /** [updatedCards] pairs each changed card (old, new); [newCards] are the cards it added. */
    data class Updated(
        val updatedCards: List<Pair<CharacterCard, CharacterCard>>,
        val newCards: List<CharacterCard>,
    ) : CharacterCardUpdateResult()
}
