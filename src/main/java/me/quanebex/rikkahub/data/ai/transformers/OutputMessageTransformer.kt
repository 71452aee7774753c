package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.ui.UIMessage

/**
 * A step that rewrites the messages once the model's reply is complete; its result is what the
 * conversation keeps.
 */
interface OutputMessageTransformer {
    suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage>
}
