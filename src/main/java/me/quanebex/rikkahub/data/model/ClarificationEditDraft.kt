/*
 * Serializable group of change records under one id and reason; every property has a default, so
 * JSON missing any key still decodes.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClarificationEditDraft(
    val id: String = "",
    val reason: String = "",
    val changes: List<ClarificationEditChange> = emptyList(),
)
