package me.quanebex.rikkahub.data.model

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
        messageId = id.toString(),
        role = role,
        content = "[${role.name}]: $text"
    )
}
