/*
 * Describes one serializable choice; every field has a default, so decoded input may omit any key.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClarificationOption(
    val id: String = "",
    val label: String = "",
    val description: String = "",
)
