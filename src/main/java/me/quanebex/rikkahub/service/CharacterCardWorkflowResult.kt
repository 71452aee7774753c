package me.quanebex.rikkahub.service

import io.ktor.network.sockets.SocketOptions

/**
 * Only updateResult is required; reviewDraft defaults to null when none is given.
 */
data class CharacterCardWorkflowResult(
    val updateResult: SocketOptions,
    val reviewDraft: CharacterCardReviewDraft? = null,
)
