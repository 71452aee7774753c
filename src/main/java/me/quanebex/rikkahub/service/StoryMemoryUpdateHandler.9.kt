package me.quanebex.rikkahub.service

import kotlinx.coroutines.flow.first
import me.quanebex.ai.core.MessageRole
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import kotlin.uuid.Uuid

/**
 * Selects the story events that are relevant to the current conversation, for a scan
 * chunk or for a prompt, using branch compatibility, text tokens and vector search.
 */
class StoryMemoryUpdateHandler(
    val settingsStore: SettingsStore,
    val storyEventRepository: StoryEventRepository,
) {
    suspend fun selectExistingEventsForScanChunk(
        conversationId: Uuid,
        branch: List<String>,
        sourceText: String
    ): List<StoryEventEntity> {
        val queryTokens = tokenize(sourceText)
        return storyEventRepository.listByConversationId(conversationId.toString())
            .filter { isBranchCompatible(it.branchPath, branch) }
            .sortedWith(tokenOverlapOrder(queryTokens))
            .take(12)
    }

    suspend fun selectRelevantEvents(
        conversation: Conversation,
        branch: ArrayList<String>
    ): List<StoryEventEntity> {
        val branchEvents = storyEventRepository.listByConversationId(conversation.id.toString())
            .filter { isBranchCompatible(it.branchPath, branch) }

        // Avoids requesting an embedding when no event fits the branch.
        if (branchEvents.isEmpty()) return emptyList()

        val recentText = buildString {
            // Query is the last four non-system messages, blank ones dropped, one per line.
            conversation.currentMessages
                .filter { it.role != MessageRole.SYSTEM }
                .takeLast(4)
                .map { it.toText().trim() }
                .filter { it.isNotBlank() }
                .forEach {
                    appendLine(it)
                }
        }.trim()

        if (recentText.isBlank()) {
            // Nothing to rank by, so the first 12 in repository order are kept.
            return branchEvents.take(12)
        }

        val queryTokens = tokenize(recentText)
        val settings = settingsStore.settingsFlow.first()
        // Null when no embedding can be produced; the vector search is then skipped.
        val queryVector = generateEmbeddingsIfPossible(settings, listOf(recentText)).firstOrNull()

        val vectorEvents = if (queryVector != null) {
            runVectorEventSearch(conversation.id.toString(), queryVector, branch)
        } else {
            emptyList()
        }
        // Vector hits win outright; local token ranking runs only when the search returns nothing
        // or no vector exists.
        if (vectorEvents.isNotEmpty()) return vectorEvents

        // No vector hits: rank the branch events locally instead
        return branchEvents
            .sortedWith(tokenOverlapOrderDescending(queryVector, queryTokens))
            .take(12)
    }
}
