package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * A label for grouping assistants.
 */
@Serializable
data class Tag(
    val id: Uuid = Uuid.random(),
    val name: String = "",
)
