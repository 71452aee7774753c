package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider

/**
 * Turns the images of user messages into text when the settings name an OCR model: each image
 * goes to that model, which reads out its text, and the image part is replaced by that text.
 * Without an OCR model (or its provider) the messages stay as they are.
 */
object OcrTransformer : InputMessageTransformer {
    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> {
        val model = ctx.settings.findModelById(ctx.settings.ocrModelId) ?: return messages
        val providerSetting = model.findProvider(ctx.settings.providers) ?: return messages
        val provider = ctx.providerManager.getProviderByType(providerSetting)
        return messages.map { message ->
            if (message.role != MessageRole.USER) return@map message
            message.copy(parts = message.parts.map { part ->
                if (part !is UIMessagePart.Image) return@map part
                val request = UIMessage(
                    role = MessageRole.USER,
                    parts = listOf(UIMessagePart.Text("识别图片中的全部文字，只输出文字内容。"), part),
                )
                val text = provider.generateText(providerSetting, listOf(request), TextGenerationParams(model))
                    .choices.firstOrNull()?.message?.toText().orEmpty()
                UIMessagePart.Text("[图片文字]\n$text")
            })
        }
    }
}
