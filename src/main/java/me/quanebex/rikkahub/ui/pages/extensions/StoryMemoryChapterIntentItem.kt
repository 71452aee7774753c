/*
 * Holds one chapter intent as strings and string lists, tied to a conversation by id and title.
 * isCurrent marks whether it is the current one.
 */
package me.quanebex.rikkahub.ui.pages.extensions

data class StoryMemoryChapterIntentItem(
    val id: String,
    val conversationId: String,
    val conversationTitle: String,
    val shortGoal: String,
    val requiredBeats: List<String>,
    val blockedDecisions: List<String>,
    val pacingState: String,
    val openQuestions: List<String>,
    val confidenceLabel: String,
    val isCurrent: Boolean,
    val updatedAtLabel: String,
)
