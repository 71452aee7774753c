package me.quanebex.ai.provider

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlin.uuid.Uuid

/**
 * A model offered by a provider.
 *
 * @property id the app's own id of this entry.
 * @property modelId the name the provider's API knows the model by.
 * @property displayName the name shown to the user.
 * @property customHeaders extra HTTP headers sent with every request for this model.
 * @property customBodies extra top-level keys merged into every request body for this model.
 */
@Serializable
data class Model(
    val modelId: String = "",
    val displayName: String = "",
    val id: Uuid = Uuid.random(),
    val customHeaders: Map<String, String> = emptyMap(),
    val customBodies: JsonObject = JsonObject(emptyMap()),
)
