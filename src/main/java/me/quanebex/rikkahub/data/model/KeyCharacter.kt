/*
 * Serializable name-and-brief pair, where either missing field decodes as an empty string.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KeyCharacter(
    val name: String = "",
    val brief: String = "",
)
