package me.quanebex.rikkahub.service

import kotlinx.serialization.Serializable

/**
 * The reply to the clarification agent's rewrite of a whole message. Missing JSON fields decode
 * as empty strings instead of failing.
 */
@Serializable
internal data class ClarificationMessageEditOutput(
    val revisedText: String = "",
    val reason: String = "",
)
