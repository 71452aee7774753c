/*
 * Describes a character card as a name, aliases and five separate content texts, all serializable.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Only name lacks a default, so decoding input without it fails.
 */
@Serializable
data class NewCharacterCard(
    val name: String,
    val aliases: List<String> = emptyList(),

    val fixedContent: String = "",
    val relationshipContent: String = "",
    val outfitContent: String = "",
    val mentalContent: String = "",
    val dynamicContent: String = "",
)
