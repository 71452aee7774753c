package me.quanebex.rikkahub.data.ai.transformers

import android.util.Base64
import java.io.File
import kotlin.uuid.Uuid
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Saves the images that a reply carries inline (data:image/…;base64 URLs) as files under the
 * app's files directory ("images"), and points the image parts at those files.
 */
object Base64ImageToLocalFileTransformer : OutputMessageTransformer {
    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> = messages.map { message ->
        if (message.role != MessageRole.ASSISTANT) return@map message
        message.copy(parts = message.parts.map { part ->
            val match = (part as? UIMessagePart.Image)?.let { DATA_URL.matchEntire(it.url) } ?: return@map part
            val dir = File(ctx.context.filesDir, "images").apply { mkdirs() }
            val file = File(dir, "${Uuid.random()}.${match.groupValues[1]}")
            file.writeBytes(Base64.decode(match.groupValues[2], Base64.DEFAULT))
            part.copy(url = file.toURI().toString())
        })
    }

    private val DATA_URL = Regex("data:image/([a-zA-Z0-9+]+);base64,(.*)", RegexOption.DOT_MATCHES_ALL)
}
