/*
 * Serializable result that pairs the text with an optional critique and an optional continuity
 * check, each of which defaults to null.
 */
package me.quanebex.rikkahub.service.writing

import kotlinx.serialization.Serializable

@Serializable
data class LocalWritingResult(
    val text: String,
    val critique: LocalCritique? = null,
    val continuityCheck: ContinuityCheckResult? = null,
)
