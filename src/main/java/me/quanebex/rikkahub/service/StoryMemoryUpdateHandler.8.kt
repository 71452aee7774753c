package me.quanebex.rikkahub.service

import android.util.Log
import kotlinx.coroutines.withTimeoutOrNull
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryMemoryDraft
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.utils.JsonInstant
import kotlin.uuid.Uuid

/**
 * Extracts story memory from a conversation chunk by chunk with the assistant's background model
 * and stores it per branch path.
 */
class StoryMemoryUpdateHandler(
    val settingsStore: SettingsStore,
    val providerManager: ProviderManager,
    val relationshipFactRepository: RelationshipFactRepository,
    val chapterIntentRepository: ChapterIntentRepository,
    val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
) {
    private companion object {
        const val TAG = "StoryMemoryUpdate"
    }

    /**
     * Walks the conversation's scan chunks in order, skipping those already completed,
     * persists what the model extracts from each chunk and reports progress as it goes.
     */
    suspend fun scanFullConversation(
        conversationId: Uuid,
        conversation: Conversation,
        assistant: Assistant,
        onProgress: (StoryMemoryScanProgressSnapshot) -> Unit,
    ): StoryMemoryUpdateOutcome {
        // Without a resolvable background model nothing is scanned.
        val resolved = resolveBackgroundModel(assistant) ?: return StoryMemoryUpdateOutcome.Skipped
        val (settings, model, providerSetting) = resolved
        val chunks = buildConversationTextChunks(conversation)
        if (chunks.isEmpty()) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        val branchPath = currentBranchPath(conversation)
        val progressKey = storyMemoryScanProgressKey(conversationId, branchPath)
        var completedChunkIds = settingsStore.getStoryMemoryScanProgress(progressKey).completedChunkIds.toSet()
        // Stored progress that no longer matches the chunk order is discarded and the scan starts over
        if (completedChunkIds.isNotEmpty() && !chunks.isChronologicalProgressPrefix(completedChunkIds)) {
            // The reset is written to the store as well as cleared locally, so a later resume does
            // not reuse the stale ids.
            settingsStore.update {
                it.copy(storyMemoryScanProgress = it.storyMemoryScanProgress.resetStoryMemoryScanProgress(progressKey))
            }
            completedChunkIds = emptySet()
        }
        // Pending chunks keep their original chronological order.
        val pendingChunks = chunks.filter { it.id !in completedChunkIds }
        val completedMessages = chunks.filter { it.id in completedChunkIds }.sumOf { it.messageCount }
        onProgress(
            StoryMemoryScanProgressSnapshot(
                completedChunks = completedChunkIds.size.coerceAtMost(chunks.size),
                totalChunks = chunks.size,
                completedMessages = completedMessages.coerceAtMost(chunks.messageCount()),
                totalMessages = chunks.messageCount(),
                currentChunk = (completedChunkIds.size + 1).coerceAtMost(chunks.size.coerceAtLeast(1)),
                resumed = completedChunkIds.isNotEmpty(),
            )
        )
        if (pendingChunks.isEmpty()) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        val provider = providerManager.getProviderByType(providerSetting)
        var changedAny = false
        var relationshipChanges = 0
        var memoryChanges = 0
        var chunkParseFailures = 0
        // Counters start from the resumed totals so progress continues rather than restarting at
        // zero.
        var processedChunks = completedChunkIds.size.coerceAtMost(chunks.size)
        var processedMessages = completedMessages.coerceAtMost(chunks.messageCount())
        var timelineCursor = initialTimelineCursor(branchPath, conversationId, conversation)
        var timelineLocation = conversation.currentLocation

        pendingChunks.forEach { chunk ->
            val conversationText = chunk.text
            // Facts are re-read for each chunk so facts saved from earlier chunks feed the next
            // prompt. Only the newest fact per case-insensitive subject->target pair is kept.
            val existingFacts = relationshipFactRepository.listByConversationId(conversationId.toString())
                .asSequence()
                .filter { isBranchCompatible(it.branchPath, branchPath) }
                .groupBy { "${it.subjectName.lowercase()}->${it.targetName.lowercase()}" }
                .mapNotNull { it.value.maxByOrNull(RelationshipFactEntity::updatedAt) }
            val characterCards = conversation.characterCards
            val existingIntent = chapterIntentRepository.listByConversationId(conversationId.toString())
                .asSequence()
                .filter { it.isCurrent && isBranchCompatible(it.branchPath, branchPath) }
                .maxByOrNull(ChapterIntentEntity::updatedAt)
            val existingEvents = selectExistingEventsForScanChunk(conversationId, branchPath, conversationText)
            // At most eight active preferences go into the prompt.
            val existingPreferences = userPreferenceMemoryRepository
                .listActiveByConversationId(conversationId.toString())
                .asSequence()
                .filter { isBranchCompatible(it.branchPath, branchPath) }
                .take(8)
                .toList()
            val prompt = buildStoryMemoryPrompt(
                conversationText,
                characterCards,
                existingIntent,
                existingFacts,
                existingEvents,
                existingPreferences,
            )
            // A timeout ends the whole scan, not just this chunk. This chunk is not marked
            // complete, so a later call resumes from it while keeping the chunks already recorded.
            val response = withTimeoutOrNull(30_000) {
                provider.generate(providerSetting, prompt, model)
            } ?: return StoryMemoryUpdateOutcome.Timeout
            val text = response.choices.firstOrNull()?.message?.toText()?.trim().orEmpty()
            if (text.isNotBlank()) {
                val draft = try {
                    JsonInstant.decodeFromString(StoryMemoryDraft.serializer(), extractJsonObject(text))
                } catch (error: Throwable) {
                    Log.e(TAG, "scanFullConversation parse failed for chunk ${chunk.id}, skipping", error)
                    chunkParseFailures += 1
                    null
                }
                if (draft != null) {
                    // Draft events get positional ids such as "draft-0" and "draft-1" for the
                    // timeline pass.
                    val seedEvents = draft.storyEvents.mapIndexed { index, event ->
                        event.toTimelineMaintenanceInputEvent("draft-$index")
                    }
                    val timelineMaintenance = maintainScanChunkTimeline(
                        provider,
                        providerSetting,
                        model,
                        conversation,
                        chunk,
                        seedEvents,
                        timelineCursor,
                        timelineLocation,
                    )
                    // Hints with a blank title key are dropped. When two hints share a key, toMap
                    // keeps the later one.
                    val timelineHintsByTitle = timelineMaintenance?.events.orEmpty().mapNotNull { hint ->
                        val key = storyEventTimeHintKey(hint.title)
                        if (key.isBlank()) {
                            null
                        } else {
                            key to hint.copy(
                                storyStartTime = hint.storyStartTime.normalizeStoryTimeText(),
                                locationLabel = hint.locationLabel.trim(),
                            )
                        }
                    }.toMap()
                    // The cursor carries over between chunks. It prefers the model's chunk end
                    // time, then the greatest hint start time (compared as strings), and otherwise
                    // keeps the previous cursor.
                    timelineCursor = timelineMaintenance?.chunkEndTime
                        ?.normalizeStoryTimeText()
                        ?.takeIf(String::isNotBlank)
                        ?: timelineHintsByTitle.values
                            .map { it.storyStartTime }
                            .filter(String::isNotBlank)
                            .maxOrNull()
                        ?: timelineCursor
                    // The location follows the same fallback order: the model's current location,
                    // then the last hint with a non-blank label, then the previous location.
                    timelineLocation = timelineMaintenance?.currentLocation?.trim()?.takeIf(String::isNotBlank)
                        ?: timelineHintsByTitle.values
                            .lastOrNull { it.locationLabel.isNotBlank() }
                            ?.locationLabel
                        ?: timelineLocation
                    val chapterChanged = persistChapterIntent(conversationId, branchPath, draft.chapterIntent)
                    val sceneChanged = persistSceneState(conversationId, branchPath, chunk.sourceNodeId, draft.sceneState)
                    changedAny = changedAny || chapterChanged || sceneChanged
                    relationshipChanges += persistRelationshipFacts(
                        conversationId,
                        conversation,
                        branchPath,
                        chunk.sourceNodeId,
                        draft.relationshipFacts,
                    )
                    memoryChanges += persistStoryEvents(
                        settings = settings,
                        conversationId = conversationId,
                        branchPath = branchPath,
                        sourceStartNodeId = chunk.sourceNodeId,
                        sourceEndNodeId = chunk.sourceNodeId,
                        drafts = draft.storyEvents,
                        timelineAnchor = "",
                        timelineHintsByTitle = timelineHintsByTitle,
                    )
                    memoryChanges += persistUserPreferences(
                        conversationId,
                        branchPath,
                        chunk.sourceNodeId,
                        draft.userPreferences,
                    )
                }
            }
            // Progress is recorded even when the response was blank or failed to parse, so such
            // chunks are not retried on resume.
            settingsStore.updateStoryMemoryScanProgress(progressKey) { progress ->
                progress.copy(completedChunkIds = progress.completedChunkIds + chunk.id)
            }
            processedChunks = (processedChunks + 1).coerceAtMost(chunks.size)
            processedMessages = (processedMessages + chunk.messageCount).coerceAtMost(chunks.messageCount())
            onProgress(
                StoryMemoryScanProgressSnapshot(
                    completedChunks = processedChunks,
                    totalChunks = chunks.size,
                    completedMessages = processedMessages,
                    totalMessages = chunks.messageCount(),
                    currentChunk = (processedChunks + 1).coerceAtMost(chunks.size.coerceAtLeast(1)),
                    failedChunks = chunkParseFailures,
                    resumed = completedChunkIds.isNotEmpty(),
                )
            )
        }

        // Failed only when every pending chunk failed to parse. Blank responses are not counted,
        // and an empty pending list has already returned Skipped, so zero failures never count as
        // a failure here.
        if (chunkParseFailures >= pendingChunks.size) {
            return StoryMemoryUpdateOutcome.Failed
        }
        // Skipped means no chapter, scene, relationship, event or preference change was reported
        // by any chunk.
        if (!changedAny && relationshipChanges == 0 && memoryChanges == 0) {
            return StoryMemoryUpdateOutcome.Skipped
        }
        return StoryMemoryUpdateOutcome.Updated(buildPromptContext(conversation))
    }

}
