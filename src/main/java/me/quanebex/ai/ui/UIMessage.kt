package me.quanebex.ai.ui

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.TokenUsage

/**
 * A chat message: who sent it and its parts, plus the token [usage] of the generation that made
 * it, if any.
 */
@Serializable
data class UIMessage(
    val id: Uuid = Uuid.random(),
    val role: MessageRole,
    val parts: List<UIMessagePart>,
    val usage: TokenUsage? = null,
    /** The translation of this message shown under it, while one is made or kept, else null. */
    val translation: String? = null,
) {
    /**
     * The text parts, one a line. Other parts (media, reasoning, tools) are left out.
     */
    fun toText(): String = parts
        .filterIsInstance<UIMessagePart.Text>()
        .joinToString("\n") { it.text }

    /**
     * The text parts, including those nested in tool outputs at any depth, one a line.
     */
    fun extractText(): String = textsOf(parts).joinToString("\n")

    /**
     * The message as a reader sees it: text as is, and a short label for each attachment or tool
     * call, one a line. Reasoning is left out.
     */
    fun toContentText(): String = parts.mapNotNull { part ->
        when (part) {
            is UIMessagePart.Text -> part.text
            is UIMessagePart.Image -> "[图片]"
            is UIMessagePart.Audio -> "[音频]"
            is UIMessagePart.Video -> "[视频]"
            is UIMessagePart.Document -> "[文件：${part.fileName}]"
            is UIMessagePart.Tool -> "[工具：${part.toolName}]"
            is UIMessagePart.ToolCall -> "[工具：${part.toolName}]"
            is UIMessagePart.ToolResult, is UIMessagePart.Reasoning -> null
        }
    }.joinToString("\n")

    /**
     * [toContentText] on one line: every run of whitespace, line breaks included, becomes one
     * space, for transcripts that give each message a single line.
     */
    fun summaryAsText(): String = toContentText().replace(WHITESPACE, " ").trim()

    companion object {
        private val WHITESPACE = Regex("\\s+")

        /**
         * A user message holding [text] as its only part.
         */
        fun user(text: String): UIMessage = UIMessage(
            role = MessageRole.USER,
            parts = listOf(UIMessagePart.Text(text)),
        )

        private fun textsOf(parts: List<UIMessagePart>): List<String> = parts.flatMap { part ->
            when (part) {
                is UIMessagePart.Text -> listOf(part.text)
                is UIMessagePart.Tool -> textsOf(part.output)
                else -> emptyList()
            }
        }
    }
}
