package me.quanebex.ai.core

import kotlinx.serialization.json.JsonElement
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * A function the model may call.
 *
 * @property parameters builds the argument schema when the request is made; null means none.
 * @property systemPrompt extra system text for this tool, given the model and the messages; empty
 * by default.
 * @property needsApproval whether the user must approve a call before [execute] runs.
 * @property execute runs the call with the model's arguments and returns the parts of the result.
 */
data class Tool(
    val name: String,
    val description: String,
    val parameters: () -> InputSchema? = { null },
    val systemPrompt: (Model, List<UIMessage>) -> String = { _, _ -> "" },
    val needsApproval: Boolean = false,
    val execute: suspend (JsonElement) -> List<UIMessagePart>,
)
