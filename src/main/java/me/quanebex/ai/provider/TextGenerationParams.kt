package me.quanebex.ai.provider

import kotlinx.serialization.json.JsonObject
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.core.Tool

/**
 * How to generate a reply.
 *
 * @property temperature the sampling temperature; null leaves it to the service.
 * @property maxTokens the most tokens the reply may have; null leaves it to the service.
 * @property reasoningLevel how much thinking to ask for; OFF and AUTO send no request for it.
 * @property customHeaders extra HTTP headers for this request.
 * @property customBody extra top-level keys merged into the request body, overriding the built
 * ones.
 * @property tools the functions the model may call; the caller runs the calls it asks for.
 */
data class TextGenerationParams(
    val model: Model,
    val temperature: Float? = null,
    val maxTokens: Int? = null,
    val reasoningLevel: ReasoningLevel = ReasoningLevel.AUTO,
    val customHeaders: Map<String, String> = emptyMap(),
    val customBody: JsonObject = JsonObject(emptyMap()),
    val tools: List<Tool> = emptyList(),
)
