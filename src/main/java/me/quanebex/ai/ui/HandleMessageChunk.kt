@file:OptIn(ExperimentalTime::class)

package me.quanebex.ai.ui

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model

/**
 * Folds one generated [chunk] from [model] into the conversation. The first choice's delta (or,
 * for a whole response, its message) is added to the last message when that is an assistant
 * message, else it starts a new assistant message. A text piece joins the last text part, a
 * reasoning piece the last unfinished reasoning part, other parts are appended; reasoning is
 * marked finished once text follows it or the choice finishes. A chunk without choices (one that
 * only reports usage) leaves the list as it is. The message keeps no model, so [model] is not
 * read.
 */
@Suppress("UNUSED_PARAMETER")
fun List<UIMessage>.handleMessageChunk(chunk: MessageChunk, model: Model): List<UIMessage> {
    val choice = chunk.choices.firstOrNull() ?: return this
    val piece = choice.delta ?: choice.message ?: return this
    val last = lastOrNull()?.takeIf { it.role == MessageRole.ASSISTANT }
    val base = if (last != null) dropLast(1) else this
    var merged = piece.parts.fold(last?.parts.orEmpty()) { acc, part -> acc.plusPiece(part) }
    if (choice.finishReason != null) merged = merged.finishReasoning()
    val message = last?.copy(parts = merged) ?: UIMessage(role = MessageRole.ASSISTANT, parts = merged)
    return base + message
}

/** These parts with one streamed [part] joined to the piece it continues. */
private fun List<UIMessagePart>.plusPiece(part: UIMessagePart): List<UIMessagePart> {
    val tail = lastOrNull()
    return when {
        part is UIMessagePart.Text && tail is UIMessagePart.Text ->
            dropLast(1) + tail.copy(text = tail.text + part.text)
        part is UIMessagePart.Text -> finishReasoning() + part
        part is UIMessagePart.Reasoning && tail is UIMessagePart.Reasoning && tail.finishedAt == null ->
            dropLast(1) + tail.copy(reasoning = tail.reasoning + part.reasoning, finishedAt = part.finishedAt)
        else -> this + part
    }
}

/** Every unfinished reasoning part marked finished now. */
private fun List<UIMessagePart>.finishReasoning(): List<UIMessagePart> = map { part ->
    if (part is UIMessagePart.Reasoning && part.finishedAt == null) part.copy(finishedAt = Clock.System.now()) else part
}
