/*
 * Identifies a conversation by id and title, with its update time as text.
 */
package me.quanebex.rikkahub.ui.pages.extensions

data class StoryMemoryConversationSummary(
    val id: String,
    val title: String,
    val updatedAtLabel: String,
)
