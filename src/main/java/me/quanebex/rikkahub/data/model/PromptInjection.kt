package me.quanebex.rikkahub.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid
import me.quanebex.ai.core.MessageRole

/**
 * Text put into the prompt before generation. Higher [priority] goes first.
 */
@Serializable
sealed class PromptInjection {
    abstract val id: Uuid
    abstract val name: String
    abstract val enabled: Boolean
    abstract val priority: Int
    abstract val position: InjectionPosition
    abstract val content: String

    /**
     * Always injected while selected (a writing mode).
     */
    @Serializable
    @SerialName("mode")
    data class ModeInjection(
        override val id: Uuid = Uuid.random(),
        override val name: String = "",
        override val enabled: Boolean = true,
        override val priority: Int = 0,
        override val position: InjectionPosition = InjectionPosition.AFTER_SYSTEM_PROMPT,
        override val content: String = "",
    ) : PromptInjection()

    /**
     * Injected when one of its [keywords] (regular expressions if [useRegex]) occurs in the last
     * [scanDepth] messages, or always when [constantActive]. Lorebook entries are of this kind.
     *
     * @property injectDepth for [InjectionPosition.AT_DEPTH], how many messages from the newest.
     * @property role the role of the message that carries the text.
     * @property dynamic whether generated text (see [dynamicPrompt]) may replace [content].
     * @property dynamicPrompt the instruction used to generate that text.
     */
    @Serializable
    @SerialName("regex")
    data class RegexInjection(
        override val id: Uuid = Uuid.random(),
        override val name: String = "",
        override val enabled: Boolean = true,
        override val priority: Int = 0,
        override val position: InjectionPosition = InjectionPosition.AFTER_SYSTEM_PROMPT,
        override val content: String = "",
        val injectDepth: Int = 4,
        val role: MessageRole = MessageRole.USER,
        val keywords: List<String> = emptyList(),
        val useRegex: Boolean = false,
        val caseSensitive: Boolean = false,
        val scanDepth: Int = 4,
        val constantActive: Boolean = false,
        val dynamic: Boolean = false,
        val dynamicPrompt: String = "",
    ) : PromptInjection()
}
