package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.AssistantAffectScope
import me.quanebex.rikkahub.data.model.replaceRegexes

/**
 * Applies the assistant's replacement rules for replies (scope ASSISTANT, not visual-only) to the
 * text of the assistant's messages.
 */
object RegexOutputTransformer : OutputMessageTransformer {
    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> = messages.map { message ->
        if (message.role != MessageRole.ASSISTANT) return@map message
        message.copy(parts = message.parts.map { part ->
            if (part is UIMessagePart.Text) {
                part.copy(text = replaceRegexes(part.text, ctx.assistant, AssistantAffectScope.ASSISTANT))
            } else {
                part
            }
        })
    }
}
