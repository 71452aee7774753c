package me.quanebex.ai.provider

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * A model offered by a provider.
 *
 * @property id the app's own id of this entry.
 * @property modelId the name the provider's API knows the model by.
 * @property displayName the name shown to the user.
 */
@Serializable
data class Model(
    val modelId: String = "",
    val displayName: String = "",
    val id: Uuid = Uuid.random(),
)
