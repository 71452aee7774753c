/*
 * Favorite kinds, node or message; each serializes as the same string its value holds.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FavoriteType(val value: String) {
    @SerialName("node")
    NODE("node"),
    @SerialName("message")
    MESSAGE("message");
}
