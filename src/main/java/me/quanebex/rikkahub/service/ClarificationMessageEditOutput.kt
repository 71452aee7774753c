package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

/**
 * Private to this file. Missing JSON fields decode as empty strings instead of failing.
 */
@Serializable
private data class ClarificationMessageEditOutput(
    val revisedText: String = "",
    val reason: String = "",
)
