package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.InjectionPosition
import me.quanebex.rikkahub.data.model.PromptInjection

/**
 * [messages] with the [injections] put in, each list in the order given (higher priority first).
 *
 * Texts for [InjectionPosition.BEFORE_SYSTEM_PROMPT] and [InjectionPosition.AFTER_SYSTEM_PROMPT]
 * go before and after the text of the first system message, a blank line apart; one is made at
 * the top when there is none. Texts for [InjectionPosition.AT_DEPTH] become messages of the
 * injection's role, [PromptInjection.RegexInjection.injectDepth] messages from the newest (never
 * above the system message); a mode injection goes in as a user message at the end.
 */
fun applyInjections(
    messages: List<UIMessage>,
    injections: Map<InjectionPosition, List<PromptInjection>>,
): List<UIMessage> {
    val result = messages.toMutableList()
    val before = injections[InjectionPosition.BEFORE_SYSTEM_PROMPT].orEmpty().map { it.content }
    val after = injections[InjectionPosition.AFTER_SYSTEM_PROMPT].orEmpty().map { it.content }
    if ((before + after).any { it.isNotBlank() }) {
        val index = result.indexOfFirst { it.role == MessageRole.SYSTEM }
        val system = result.getOrNull(index)
        val text = (before + listOfNotNull(system?.toText()) + after)
            .filter { it.isNotBlank() }
            .joinToString("\n\n")
        if (system == null) {
            result.add(0, UIMessage(role = MessageRole.SYSTEM, parts = listOf(UIMessagePart.Text(text))))
        } else {
            result[index] = system.copy(parts = listOf(UIMessagePart.Text(text)) + system.parts.filterNot { it is UIMessagePart.Text })
        }
    }
    // Deepest first: a later, shallower insertion still counts its depth from the newest message.
    injections[InjectionPosition.AT_DEPTH].orEmpty()
        .filter { it.content.isNotBlank() }
        .groupBy { ((it as? PromptInjection.RegexInjection)?.injectDepth ?: 0) to ((it as? PromptInjection.RegexInjection)?.role ?: MessageRole.USER) }
        .entries.sortedByDescending { it.key.first }
        .forEach { (key, group) ->
            val top = result.indexOfFirst { it.role != MessageRole.SYSTEM }.takeIf { it >= 0 } ?: result.size
            val index = (result.size - key.first).coerceIn(top, result.size)
            val text = group.joinToString("\n\n") { it.content }
            result.add(index, UIMessage(role = key.second, parts = listOf(UIMessagePart.Text(text))))
        }
    return result
}
