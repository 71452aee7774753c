/*
 * Serializable record of one field edit on a typed, identified target; the field, old text and new
 * text default to empty strings.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClarificationEditChange(
    val targetType: ClarificationEditTargetType,
    val targetId: String,
    val field: String = "",
    val oldValue: String = "",
    val newValue: String = "",
)
