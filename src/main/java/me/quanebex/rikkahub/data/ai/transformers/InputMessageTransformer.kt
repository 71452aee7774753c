package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.ui.UIMessage

/**
 * A step that rewrites the messages of a request before they are sent to the model. The result
 * is only sent, never saved in the conversation.
 */
interface InputMessageTransformer {
    suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage>
}
