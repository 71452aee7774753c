/*
 * Immutable value holding a timeline event's title, story time and location.
 */
package me.quanebex.rikkahub.ui.pages.chat

data class ChatTimelineEventItem(
    val title: String,
    val storyTime: String,
    val location: String,
)
