/*
 * Holds one story event, tagged with its conversation. importance and historyOrder are the only
 * integers, while times and places are kept as strings.
 */
package me.quanebex.rikkahub.ui.pages.extensions

data class StoryMemoryEventItem(
    val id: String,
    val conversationId: String,
    val conversationTitle: String,
    val title: String,
    val summary: String,
    val charactersInvolved: List<String>,
    val locationLabel: String,
    val importance: Int,
    val eventType: String,
    val storyStartTime: String,
    val branchPath: String,
    val historyOrder: Int,
    val createdAtLabel: String,
)
