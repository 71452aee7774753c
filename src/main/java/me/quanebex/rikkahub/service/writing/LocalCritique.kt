/*
 * Serializable verdict on a piece of writing: only pass is required, and the other fields default
 * to null or empty when absent.
 */
package me.quanebex.rikkahub.service.writing

import kotlinx.serialization.Serializable

@Serializable
data class LocalCritique(
    val pass: Boolean,
    val mainIssue: String? = null,
    val problems: List<String> = emptyList(),
    val revisionInstruction: String? = null,
)
