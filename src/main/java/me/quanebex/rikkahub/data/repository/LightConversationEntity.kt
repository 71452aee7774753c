/*
 * Plain data holder for a conversation's id, assistant id, title, pinned flag and timestamps.
 */
package me.quanebex.rikkahub.data.repository

data class LightConversationEntity(
    val id: String,
    val assistantId: String,
    val title: String,
    val isPinned: Boolean,
    val createAt: Long,
    val updateAt: Long
)
