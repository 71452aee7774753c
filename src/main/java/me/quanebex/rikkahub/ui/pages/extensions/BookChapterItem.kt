/*
 * Holds one chapter's data as an immutable value, keeping the raw status beside preformatted
 * status and time labels.
 */
package me.quanebex.rikkahub.ui.pages.extensions

/**
 * As a data class, equality and hashCode compare all twelve properties.
 */
data class BookChapterItem(
    val id: String,
    val conversationId: String,
    val conversationTitle: String,
    val chapterIndex: Int,
    val title: String,
    val summary: String,
    val goal: String,
    val status: String,
    val statusLabel: String,
    val createdAtLabel: String,
    val completedAtLabel: String,
    val updatedAtLabel: String,
)
