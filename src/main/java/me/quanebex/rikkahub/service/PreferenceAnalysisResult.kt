/*
 * Serializable analysis result; both lists default to empty, so input missing either key still
 * decodes.
 */
package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

@Serializable
data class PreferenceAnalysisResult(
    val preferences: List<AnalyzedPreference> = emptyList(),
    val deprecated: List<String> = emptyList(),
)
