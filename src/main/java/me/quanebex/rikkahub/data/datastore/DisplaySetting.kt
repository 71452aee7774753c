package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable
import me.quanebex.rikkahub.data.model.Avatar

/**
 * How the app shows things to the user: the user's own avatar and nickname in the chat.
 */
@Serializable
data class DisplaySetting(
    val avatar: Avatar = Avatar.Dummy,
    val userNickname: String = "",
)
