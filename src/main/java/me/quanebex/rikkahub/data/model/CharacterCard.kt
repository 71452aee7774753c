/*
 * Holds one character's profile text and matching settings as a serializable value; every field
 * has a default, so decoding tolerates missing fields.
 */
package me.quanebex.rikkahub.data.model

import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * Each instance built without an id gets a fresh random Uuid, while copy() keeps the existing one.
 */
@Serializable
data class CharacterCard(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    val aliases: List<String> = emptyList(),
    val fixedContent: String = "",
    val relationshipContent: String = "",
    val outfitContent: String = "",
    val mentalContent: String = "",
    val dynamicContent: String = "",
    val keywords: List<String> = emptyList(),
    val enabled: Boolean = true,
    val scanDepth: Int = 8,
    val description: String = "",
    val personality: String = "",
    val speakingStyle: String = "",
    val boundaries: String = "",
)
