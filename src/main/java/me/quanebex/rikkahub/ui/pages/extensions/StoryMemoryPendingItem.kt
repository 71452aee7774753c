/*
 * Describes one pending entry, keeping both a raw type string and its label, plus a list of extra
 * meta strings.
 */
package me.quanebex.rikkahub.ui.pages.extensions

data class StoryMemoryPendingItem(
    val id: String,
    val type: String,
    val typeLabel: String,
    val conversationId: String,
    val conversationTitle: String,
    val title: String,
    val summary: String,
    val meta: List<String>,
    val updatedAtLabel: String,
)
