/*
 * Serializable draft of a subject–target relation; every field has a default (confidence 0.5), so
 * decoding accepts missing keys.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipFactDraft(
    val subjectName: String = "",
    val targetName: String = "",
    val relationType: String = "",
    val summary: String = "",
    val confidence: Float = 0.5f,
)
