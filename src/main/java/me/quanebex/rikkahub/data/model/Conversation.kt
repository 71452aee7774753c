package me.quanebex.rikkahub.data.model

import java.time.Instant
import kotlin.uuid.Uuid
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

// 递归收集part及其工具输出中的所有part
fun collectAllParts(list: List<Any?>): List<Any?> {
    // Recursion reaches tool outputs nested at any depth. Nested parts follow the top-level list.
    val toolOutput = list
        .filterIsInstance<UIMessagePart.Tool>()
        .flatMap { collectAllParts(it.output) }
    return list + toolOutput
}

fun UIMessage.isStoryMemoryCompressedSummary(): Boolean {
    return parts
        .filterIsInstance<UIMessagePart.Text>()
        .any { part ->
            val rawFlag = (part.metadata?.get("story_memory_compressed_summary") as? JsonPrimitive)?.booleanOrNull
            rawFlag == true
        }
}

fun UIMessage.toMessageNode(): MessageNode {
    return MessageNode(
        messages = listOf(this),
        selectIndex = 0,
    )
}

fun UIMessage.toStoryMemoryArchivedMessage(): StoryMemoryArchivedMessage? {
    val text = toText().trim()
    // Blank messages yield null and are not archived.
    if (text.isBlank()) {
        return null
    }
    // The role name prefixes the text, e.g. "[USER]: hi".
    return StoryMemoryArchivedMessage(
        id = id.toString(),
        role = role,
        text = "[${role.name}]: $text"
    )
}

/**
 * A chat: its message tree as a list of [messageNodes] (each node holds the alternatives of one
 * turn), the settings chosen for it, and the story state kept with it.
 *
 * @property dynamicPromptStates generated text that replaces dynamic injections, by injection id
 * (character cards under "cc_<card id>").
 * @property storyMemoryArchive messages moved out of the chat into story memory.
 * @property storyContextSummaries compressed summaries of earlier story context.
 */
data class Conversation(
    val id: Uuid = Uuid.random(),
    val assistantId: Uuid,
    val title: String = "",
    val messageNodes: List<MessageNode> = emptyList(),
    val createAt: Instant = Instant.now(),
    val updateAt: Instant = Instant.now(),
    val chatSuggestions: List<String> = emptyList(),
    val isPinned: Boolean = false,
    val customSystemPrompt: String? = null,
    val modeInjectionIds: Set<Uuid> = emptySet(),
    val lorebookIds: Set<Uuid> = emptySet(),
    val dynamicPromptStates: Map<String, String> = emptyMap(),
    val characterCardsEnabled: Boolean = true,
    val characterCards: List<CharacterCard> = emptyList(),
    val storyMemoryArchive: List<StoryMemoryArchivedMessage> = emptyList(),
    val storyContextSummaries: List<StoryContextSummary> = emptyList(),
    val storyEpoch: String = "",
    val currentStoryTime: String = "",
    val currentLocation: String = "",
) {
    /**
     * The selected message of each node, in order: the branch of the tree the user sees.
     */
    val currentMessages: List<UIMessage>
        get() = messageNodes.map { it.currentMessage }
}
