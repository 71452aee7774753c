/*
 * Holds one candidate preference with examples, signals and strength and confidence scores as a
 * serializable record.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take these defaults, so an empty object gives blank text,
 * empty lists and both scores at 0.5.
 */
@Serializable
data class ProfileCandidateDraft(
    val id: String = "",
    val category: String = "",
    val preference: String = "",
    val positiveExamples: List<String> = emptyList(),
    val negativeExamples: List<String> = emptyList(),
    val applicability: String = "",
    val strength: Float = 0.5f,
    val confidence: Float = 0.5f,
    val signals: List<String> = emptyList(),
)
