/*
 * Serializable verdict of a continuity check; omitted fields decode as empty or null.
 */
package me.quanebex.rikkahub.service.writing

import kotlinx.serialization.Serializable

@Serializable
data class ContinuityCheckResult(
    val pass: Boolean,
    val hardErrors: List<String> = emptyList(),
    val fixInstruction: String? = null,
)
