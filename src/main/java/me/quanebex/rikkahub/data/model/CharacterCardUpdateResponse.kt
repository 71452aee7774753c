/*
 * Serializable response pairing card edits with NewCharacterCard entries.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CharacterCardUpdateResponse(val updates: List<CharacterCardEdit> = emptyList(), val newCharacters: List<NewCharacterCard> = emptyList())
