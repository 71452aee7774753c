package me.quanebex.rikkahub.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A profile picture. Dummy means none is set and a placeholder is drawn.
 */
@Serializable
sealed class Avatar {
    @Serializable
    @SerialName("dummy")
    data object Dummy : Avatar()
}
