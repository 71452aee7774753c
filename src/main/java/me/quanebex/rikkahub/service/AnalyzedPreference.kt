/*
 * Serializable preference record; since every property has a default, missing keys decode to empty
 * strings, 0.5 confidence, all_characters scope and behavioral pattern type.
 */
package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

@Serializable
data class AnalyzedPreference(
    val category: String = "",
    val summary: String = "",
    val evidence: String = "",
    val deviation: String = "",
    val confidence: Float = 0.5f,
    val scope: String = "all_characters",
    val patternType: String = "behavioral",
)
