/*
 * Immutable value carrying one stored preference with its example lists and signals as plain
 * strings, tied to a conversation by id and title.
 */
package me.quanebex.rikkahub.ui.pages.extensions

/**
 * Data class equality compares every field, including list contents in order.
 */
data class StoryMemoryPreferenceItem(
    val id: String,
    val conversationId: String,
    val conversationTitle: String,
    val category: String,
    val preference: String,
    val positiveExamples: List<String>,
    val negativeExamples: List<String>,
    val signals: List<String>,
    val status: String,
    val applicability: String,
    val strengthLabel: String,
    val evidence: String,
    val confidenceLabel: String,
    val updatedAtLabel: String,
)
