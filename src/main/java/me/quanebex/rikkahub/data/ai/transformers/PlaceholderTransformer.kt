/*
 * Rewrites the Text parts of every message, whatever its role, by looking up each matched
 * placeholder name in one map built per call; other parts pass through unchanged.
 */
package me.quanebex.rikkahub.data.ai.transformers

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * Fills the placeholders of message texts: {{char}} (the assistant's name), {{model_name}}, {{date}}
 * and {{time}} (now, local time). Unknown placeholders stay as they are.
 */
object PlaceholderTransformer : InputMessageTransformer {
    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> {
        // Read once per call, so every message of one request gets the same date and time.
        val now = LocalDateTime.now()
        // model_name falls back to the model id when the display name is blank.
        val values = mapOf(
            "char" to ctx.assistant.name,
            "model_name" to ctx.model.displayName.ifBlank { ctx.model.modelId },
            "date" to now.format(DateTimeFormatter.ISO_LOCAL_DATE),
            "time" to now.format(DateTimeFormatter.ofPattern("HH:mm")),
        )
        return messages.map { message ->
            message.copy(parts = message.parts.map { part ->
                if (part is UIMessagePart.Text && "{{" in part.text) {
                    // The key is the captured name without the surrounding spaces the pattern
                    // allows, so "{{ char }}" is filled too; a name missing from the map keeps the
                    // whole match.
                    part.copy(text = PLACEHOLDER.replace(part.text) { match ->
                        values[match.groupValues[1]] ?: match.value
                    })
                } else {
                    part
                }
            })
        }
    }

    /**
     * Names use only lowercase letters and underscores, so "{{Char}}" or "{{model2}}" never match
     * and stay as written.
     */
    private val PLACEHOLDER = Regex("\\{\\{\\s*([a-z_]+)\\s*\\}\\}")
}
