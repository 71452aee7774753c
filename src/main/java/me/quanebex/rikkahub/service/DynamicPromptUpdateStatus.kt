/*
 * A sealed set of outcomes for a dynamic prompt update; five are stateless objects and only
 * Updated carries data.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.Conversation

sealed class DynamicPromptUpdateStatus {
    data object Idle : DynamicPromptUpdateStatus()

    data object Updating : DynamicPromptUpdateStatus()

    data object Skipped : DynamicPromptUpdateStatus()

    data object Timeout : DynamicPromptUpdateStatus()

    data object Failed : DynamicPromptUpdateStatus()

    /**
     * Updated holds the applied edits, the prior entries keyed by string, and a prior conversation
     * that may be null.
     */
    data class Updated(
        val edits: List<DynamicPromptEdit>,
        val originalEntries: Map<String, String>,
        val originalConversation: Conversation?,
    ) : DynamicPromptUpdateStatus()
}
