/*
 * Serializable edit record pairing search and replace strings with an id, target and keywords.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CharacterCardEdit(val id: String, val target: String, val search: String, val replace: String, val newKeywords: List<String> = emptyList())
