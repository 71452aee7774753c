package me.quanebex.rikkahub.data.ai.transformers

import java.io.File
import java.net.URI
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Puts the content of each text document that a user message attaches into the prompt, as a
 * text part naming the file, in place of the document part. Documents that are not text, or
 * cannot be read, stay as they are.
 */
object DocumentAsPromptTransformer : InputMessageTransformer {
    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> = messages.map { message ->
        if (message.role != MessageRole.USER) return@map message
        message.copy(parts = message.parts.map { part ->
            if (part !is UIMessagePart.Document || !isText(part.mime)) return@map part
            val content = runCatching { fileOf(part.url).readText() }.getOrNull() ?: return@map part
            UIMessagePart.Text("## 文件：${part.fileName}\n```\n$content\n```")
        })
    }

    private fun isText(mime: String): Boolean =
        mime.startsWith("text/") || mime == "application/json" || mime == "application/xml"

    private fun fileOf(url: String): File = if (url.startsWith("file:")) File(URI(url)) else File(url)
}
