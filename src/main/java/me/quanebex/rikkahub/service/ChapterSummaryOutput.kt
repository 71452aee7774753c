/*
 * Serializable title and summary pair; missing JSON fields decode as empty strings.
 */
package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

@Serializable
data class ChapterSummaryOutput(
    val title: String = "",
    val summary: String = "",
)
