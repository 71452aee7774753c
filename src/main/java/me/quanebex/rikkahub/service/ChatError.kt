package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid

/**
 * A failed chat request, listed on the chat page until it is dismissed.
 *
 * @property title what failed, for the user.
 * @property conversationId the conversation it happened in, if any.
 */
data class ChatError(
    val id: Uuid = Uuid.random(),
    val title: String,
    val error: Throwable,
    val conversationId: Uuid? = null,
)
