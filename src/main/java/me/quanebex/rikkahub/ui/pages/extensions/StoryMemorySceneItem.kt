/*
 * Immutable value holding one scene of a conversation as text: time, place, situation, present
 * characters and physical state.
 */
package me.quanebex.rikkahub.ui.pages.extensions

/**
 * historyOrder is the only numeric field; everything else is text or a list of names.
 */
data class StoryMemorySceneItem(
    val id: String,
    val conversationId: String,
    val conversationTitle: String,
    val timeLabel: String,
    val locationLabel: String,
    val situationSummary: String,
    val presentCharacterNames: List<String>,
    val physicalStateSummary: String,
    val branchPath: String,
    val historyOrder: Int,
    val updatedAtLabel: String,
)
