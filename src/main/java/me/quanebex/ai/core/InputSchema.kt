package me.quanebex.ai.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The JSON schema of a tool's arguments.
 */
@Serializable
sealed class InputSchema {
    /**
     * An object schema: [properties] maps each argument name to its own schema, and [required]
     * lists the names that must be given (null means none).
     */
    @Serializable
    @SerialName("object")
    data class Obj(
        val properties: JsonObject,
        val required: List<String>? = null,
    ) : InputSchema()
}
