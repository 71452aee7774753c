/*
 * A serializable draft whose fields all have defaults, so JSON that lacks some fields still
 * decodes; confidence starts at 0.5.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserPreferenceMemoryDraft(
    val preferenceType: String = "",
    val summary: String = "",
    val evidence: String = "",
    val confidence: Float = 0.5f,
)
