package me.quanebex.rikkahub.data.ai.transformers

import kotlin.time.Clock
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Moves the <think>…</think> text that some models put in their reply into a reasoning part
 * before the reply's text. An unclosed <think> takes the rest of the text.
 */
object ThinkTagTransformer : OutputMessageTransformer {
    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> = messages.map { message ->
        if (message.role != MessageRole.ASSISTANT) return@map message
        message.copy(parts = message.parts.flatMap { part ->
            if (part !is UIMessagePart.Text) return@flatMap listOf(part)
            val match = THINK.find(part.text) ?: return@flatMap listOf(part)
            val now = Clock.System.now()
            listOf(
                UIMessagePart.Reasoning(match.groupValues[1].trim(), createdAt = now, finishedAt = now),
                part.copy(text = part.text.removeRange(match.range).trim()),
            )
        })
    }

    private val THINK = Regex("<think>([\\s\\S]*?)(?:</think>|$)")
}
