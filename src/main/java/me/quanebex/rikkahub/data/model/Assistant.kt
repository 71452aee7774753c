package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessage

/**
 * A configured chat persona.
 *
 * @property chatModelId the model this assistant chats with; null uses the app's chat model.
 * @property allowConversationPromptInjection when true, a conversation's own choice of mode
 * injections and lorebooks replaces [modeInjectionIds] and [lorebookIds].
 * @property enableTimeReminder whether current-time reminders are put before user messages.
 * @property regexes replacement rules run over message text, in order.
 * @property tags ids of the [Tag]s given to this assistant.
 * @property storyMode which story prompt structure its chats get (see [storyPromptProfile]).
 * @property storyEnginePrompt the engine rules of [StoryMode.CUSTOM]; blank uses the profile's.
 * @property storyAgentDepth how much planning and revising a story turn gets outside
 * [StoryMode.LEGACY]: one reviewed plan, parallel plans with a judge, or those and the writing
 * workshop.
 */
@Serializable
data class Assistant(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    val chatModelId: Uuid? = null,
    val allowConversationPromptInjection: Boolean = false,
    val modeInjectionIds: Set<Uuid> = emptySet(),
    val lorebookIds: Set<Uuid> = emptySet(),
    val enableTimeReminder: Boolean = false,
    val regexes: List<AssistantRegex> = emptyList(),
    val tags: List<Uuid> = emptyList(),
    val storyMode: StoryMode = StoryMode.LEGACY,
    val storyEnginePrompt: String = "",
    val storyAgentDepth: StoryAgentDepth = StoryAgentDepth.LIGHT,
)

/**
 * takeLast returns the whole list when depth exceeds its size; zero gives an empty string, and a
 * negative depth throws.
 */
fun extractContextForMatching(depth: Int, recentMessages: List<UIMessage>): String {
    return recentMessages.takeLast(depth).joinToString("\n") { it.extractText() }
}

/**
 * A disabled injection never fires, even when constantActive; a constant one fires without any
 * keywords.
 */
fun isTriggered(injection: PromptInjection.RegexInjection, contextStr: String): Boolean {
    if (!injection.enabled) return false
    if (injection.constantActive) return true
    if (injection.keywords.isEmpty()) return false
    
    for (kw in injection.keywords) {
        if (injection.useRegex) {
            try {
                val flags = mutableSetOf<RegexOption>()
                if (!injection.caseSensitive) {
                    flags.add(RegexOption.IGNORE_CASE)
                }
                
                // Case-insensitive matching also gets Unicode case folding
                val rawFlags = flags.fold(0) { acc, opt -> acc or opt.value }
                val finalFlags = if ((rawFlags and RegexOption.IGNORE_CASE.value) != 0) {
                    rawFlags or 64
                } else {
                    rawFlags
                }
                
                // A failing pattern skips only this keyword; later keywords are still tried.
                val pattern = java.util.regex.Pattern.compile(kw, finalFlags)
                // find() matches anywhere in the context, not the whole string.
                if (pattern.matcher(contextStr).find()) return true
            } catch (e: Exception) {
                // Invalid patterns are skipped
            }
        } else {
            if (injection.caseSensitive) {
                if (contextStr.contains(kw)) return true
            } else {
                if (contextStr.contains(kw, ignoreCase = true)) return true
            }
        }
    }
    return false
}

fun replaceRegexes(
    content: String,
    assistant: Assistant?,
    scope: AssistantAffectScope,
    visual: Boolean = false
): String {
    if (assistant == null || assistant.regexes.isEmpty()) return content
    var result = content
    for (regex in assistant.regexes) {
        // Rules run in list order, each on the previous result, so earlier rules change what later
        // ones see.
        if (regex.enabled && regex.visualOnly == visual && scope in regex.affectingScope) {
            try {
                // Replacement text uses Regex.replace syntax, so $1 inserts group one.
                result = result.replace(regex.findRegex.toRegex(), regex.replaceString)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    return result
}
