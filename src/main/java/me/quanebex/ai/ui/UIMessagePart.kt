@file:OptIn(ExperimentalTime::class)

package me.quanebex.ai.ui

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * One piece of a message. The JSON names each kind by its "type" (text, image, tool_call ...).
 * Every part may carry free [metadata].
 */
@Serializable(with = UIMessagePartSerializer::class)
sealed class UIMessagePart {
    abstract val metadata: JsonObject?

    @Serializable(with = UIMessagePartTextSerializer::class)
    data class Text(
        val text: String,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    @Serializable(with = UIMessagePartImageSerializer::class)
    data class Image(
        val url: String,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    @Serializable(with = UIMessagePartAudioSerializer::class)
    data class Audio(
        val url: String,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    @Serializable
    @SerialName("video")
    data class Video(
        val url: String,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    /**
     * An attached file; [mime] is its media type.
     */
    @Serializable(with = UIMessagePartDocumentSerializer::class)
    data class Document(
        val url: String,
        val fileName: String,
        val mime: String = "text/plain",
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    /**
     * The model's thinking; [finishedAt] stays null while it is still being streamed.
     */
    @Serializable(with = UIMessagePartReasoningSerializer::class)
    data class Reasoning(
        val reasoning: String,
        val createdAt: Instant = Clock.System.now(),
        val finishedAt: Instant? = null,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    /**
     * A tool invocation together with its outcome: [input] is the arguments as JSON text, [output]
     * the parts the tool returned (empty until it has run).
     */
    @Serializable(with = UIMessagePartToolSerializer::class)
    data class Tool(
        val toolCallId: String,
        val toolName: String,
        val input: String,
        val output: List<UIMessagePart> = emptyList(),
        val approvalState: ToolApprovalState = ToolApprovalState.Auto,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    /**
     * A call the model asked for; [arguments] is the JSON text of its arguments.
     */
    @Serializable
    @SerialName("tool_call")
    data class ToolCall(
        val toolCallId: String,
        val toolName: String,
        val arguments: String,
        val approvalState: ToolApprovalState = ToolApprovalState.Auto,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()

    /**
     * The answer to the tool call [toolCallId].
     */
    @Serializable
    @SerialName("tool_result")
    data class ToolResult(
        val toolCallId: String,
        val toolName: String,
        val content: JsonElement,
        val arguments: JsonElement,
        override val metadata: JsonObject? = null,
    ) : UIMessagePart()
}
