/*
 * Checks that a UIMessage holding every kind of part survives a round trip through JsonInstant
 * unchanged. It also checks that the story-memory helpers read the summary flag from a text part's
 * metadata and turn blank messages into null.
 */
package me.quanebex.ai.ui

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.TokenUsage
import me.quanebex.rikkahub.data.model.isStoryMemoryCompressedSummary
import me.quanebex.rikkahub.data.model.toStoryMemoryArchivedMessage
import me.quanebex.rikkahub.utils.JsonInstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UIMessageJsonTest {
    @Test
    fun messageWithToolCallAndResultSurvivesJson() {
        // The parts cover text with metadata, a pending tool call, a tool result, a tool with
        // nested output and a denied approval, reasoning and a document, so the serializer of each
        // part type is exercised.
        val message = UIMessage(
            role = MessageRole.ASSISTANT,
            parts = listOf(
                UIMessagePart.Text("看看天气", metadata = buildJsonObject { put("k", 1) }),
                UIMessagePart.ToolCall("c1", "weather", """{"city":"北京"}""", ToolApprovalState.Pending),
                UIMessagePart.ToolResult(
                    toolCallId = "c1",
                    toolName = "weather",
                    content = buildJsonObject { put("sky", "sunny") },
                    arguments = buildJsonObject { put("city", "北京") },
                ),
                UIMessagePart.Tool(
                    "c2", "lookup", "{}",
                    output = listOf(UIMessagePart.Text("nested")),
                    approvalState = ToolApprovalState.Denied("不要"),
                ),
                UIMessagePart.Reasoning("hm"),
                UIMessagePart.Document("file:///a.txt", "a.txt"),
            ),
            usage = TokenUsage(promptTokens = 3, completionTokens = 4),
        )
        val json = JsonInstant.encodeToString(UIMessage.serializer(), message)
        // The json is passed as the failure message so that a failing run prints the encoded text.
        // The check looks for the discriminator written for ToolCall and for the usage field.
        assertTrue(json, "\"type\":\"tool_call\"" in json && "\"promptTokens\":3" in json)
        // Decoding must give back an object equal to the one encoded, parts and usage included.
        assertEquals(message, JsonInstant.decodeFromString(UIMessage.serializer(), json))
    }

    @Test
    fun conversationHelpersReadSummaryFlagAndSkipBlankMessages() {
        val flagged = UIMessage(
            role = MessageRole.USER,
            parts = listOf(UIMessagePart.Text("s", buildJsonObject { put("story_memory_compressed_summary", JsonPrimitive(true)) })),
        )
        assertTrue(flagged.isStoryMemoryCompressedSummary())
        assertFalse(UIMessage.user("s").isStoryMemoryCompressedSummary())
        // A message whose text is only spaces gives null.
        assertNull(UIMessage.user("  ").toStoryMemoryArchivedMessage())
        // The text is trimmed and prefixed with the role in brackets, so " hi " becomes "[USER]:
        // hi".
        assertEquals("[USER]: hi", UIMessage.user(" hi ").toStoryMemoryArchivedMessage()?.text)
    }
}
