/*
 * Holds counts of conversations, character cards, lorebooks and files plus recent conversation
 * titles; every field defaults to zero or empty.
 */
package me.quanebex.rikkahub.data.snapshot

import kotlinx.serialization.Serializable

@Serializable
data class SafetySnapshotSummary(
    val conversationCount: Int = 0,
    val recentConversationTitles: List<String> = emptyList(),
    val characterCardCount: Int = 0,
    val lorebookCount: Int = 0,
    val fileCount: Int = 0,
)
