package me.quanebex.ai.provider

import kotlinx.serialization.json.JsonObject

/**
 * What to embed: one vector is made for each text of [input], in order.
 *
 * @property customHeaders extra HTTP headers for this request.
 * @property customBody extra top-level keys merged into the request body.
 */
data class EmbeddingGenerationParams(
    val model: Model,
    val input: List<String>,
    val customHeaders: Map<String, String> = emptyMap(),
    val customBody: JsonObject = JsonObject(emptyMap()),
)
