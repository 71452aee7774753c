package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.StoryEventRepository

class StoryMemoryUpdateHandler(
    val providerManager: ProviderManager,
    val storyEventRepository: StoryEventRepository,
) {
    suspend fun maintainStoryTimeline(
        conversationId: Uuid,
        conversation: Conversation,
        assistant: Assistant,
        untimedEventsOnly: Boolean,
        onProgress: (StoryMemoryScanProgressSnapshot) -> Unit,
    ): StoryMemoryUpdateOutcome {
        // With no background model, this returns Skipped without ever calling onProgress.
        val (_, model, providerSetting) = resolveBackgroundModel(assistant)
            ?: return StoryMemoryUpdateOutcome.Skipped
        val sourceMessages = buildStoryMemorySourceMessages(conversation)
        val sourceOrder = buildMap {
            sourceMessages.forEachIndexed { index, (messageId, _) ->
                put(messageId, index)
            }
        }
        val timeline = storyEventRepository.listByConversationId(conversationId.toString())
            .filter { it.title.isNotBlank() && it.summary.isNotBlank() }
            .sortedWith(
                compareBy<StoryEventEntity> { sourceOrder[it.sourceMessageId] ?: Int.MAX_VALUE }
                    .thenBy { "${it.sourceMessageId}:${it.summary}:${it.id}" },
            )
        // When only untimed events are requested, events that already carry a start time are left out.
        val pendingEvents = timeline.filter { !untimedEventsOnly || it.storyStartTime.isBlank() }
        if (pendingEvents.isEmpty()) {
            // Reports a finished 1/1 scan so a progress display can still close when nothing needs
            // work.
            onProgress(
                StoryMemoryScanProgressSnapshot(
                    completedChunks = 1,
                    totalChunks = 1,
                    completedEvents = 0,
                    totalEvents = 0,
                    currentChunk = 1,
                ),
            )
            return StoryMemoryUpdateOutcome.Skipped
        }
        // Chunk size must match the step of 10 used for completedEvents below. For example, 23
        // pending events give chunks of 10, 10 and 3, and progress reads 10, 20, then 23.
        val chunks = pendingEvents.chunked(10)
        val eventIndexes = timeline.mapIndexed { index, event -> event.id to index }.toMap()
        val totalEvents = pendingEvents.size
        onProgress(
            StoryMemoryScanProgressSnapshot(
                completedChunks = 0,
                totalChunks = chunks.size,
                completedEvents = 0,
                totalEvents = totalEvents,
                currentChunk = 1,
            ),
        )
        val provider = providerManager.getProviderByType(providerSetting)
        var updatedEvents = 0
        var failedChunks = 0
        var completedEvents = 0
        var previousStoryTime = normalizeStoryTimeText(conversation.storyEpoch)
            .ifBlank { normalizeStoryTimeText(conversation.currentStoryTime) }
        var previousLocation = conversation.currentLocation
        chunks.forEachIndexed { chunkIndex, eventChunk ->
            val firstIndex = (eventIndexes[eventChunk.first().id] ?: 0).coerceAtLeast(0)
            // Uses the full timeline, including already-timed events that were filtered out of
            // pendingEvents. The chunk then starts from the nearest earlier event's time and
            // location, and falls back to the values carried from the previous chunk.
            val prepend = timeline.take(firstIndex)
            var chunkStoryTime = prepend
                .asReversed()
                .firstNotNullOfOrNull { normalizeStoryTimeText(it.storyStartTime).ifBlank { null } }
                ?: previousStoryTime
            var chunkLocation = prepend
                .asReversed()
                .firstNotNullOfOrNull { it.locationLabel.trim().ifBlank { null } }
                ?: previousLocation
            val sourceMessageMap = sourceMessages.toMap()
            val scanChunk = StoryMemoryScanChunk(
                id = "timeline:${eventChunk.first().id}:${eventChunk.last().id}:${eventChunk.size}",
                eventCount = eventChunk.size,
                lastSourceMessageId = eventChunk.last().sourceMessageId ?: eventChunk.last().messageNodeId,
                text = eventChunk.joinToString("\n\n") { event ->
                    sourceMessageMap[event.sourceMessageId]?.let { "${event.summary}\n$it" } ?: event.summary
                },
            )
            val result = maintainScanChunkTimeline(
                provider = provider,
                providerSetting = providerSetting,
                model = model,
                conversation = conversation,
                chunk = scanChunk,
                inputEvents = eventChunk.map {
                    TimelineMaintenanceInputEvent(
                        id = it.id,
                        title = it.title,
                        summary = it.summary,
                        locationLabel = it.locationLabel,
                    )
                },
                previousStoryTime = chunkStoryTime,
                previousLocation = chunkLocation,
            )
            // A failed chunk leaves previousStoryTime and previousLocation unchanged for the next
            // chunk.
            if (result == null) {
                failedChunks++
            } else {
                // Blank model output keeps the chunk's inferred value, then the carried one.
                chunkStoryTime = result.chunkStartTime.ifBlank { chunkStoryTime }.ifBlank { previousStoryTime }
                chunkLocation = result.currentLocation.ifBlank { chunkLocation }.ifBlank { previousLocation }
                updatedEvents += applyTimelineMaintenanceResult(
                    entries = eventChunk,
                    result = result,
                    isForegroundStoryMode = untimedEventsOnly,
                    previousStoryTime = chunkStoryTime,
                    previousLocation = chunkLocation,
                )
                // The next chunk starts at this chunk's end time. Failing that, it uses the
                // greatest start time by string order, and otherwise leaves the value unchanged.
                previousStoryTime = result.chunkEndTime.ifBlank { null }
                    ?: result.events.mapNotNull { it.storyStartTime.ifBlank { null } }.maxOrNull()
                    ?: previousStoryTime
                previousLocation = result.currentLocation.ifBlank { null }
                    ?: result.events.lastOrNull { it.locationLabel.isNotBlank() }?.locationLabel
                    ?: previousLocation
            }
            completedEvents = minOf(totalEvents, completedEvents + 10)
            onProgress(
                StoryMemoryScanProgressSnapshot(
                    completedChunks = chunkIndex + 1,
                    totalChunks = chunks.size,
                    completedEvents = completedEvents,
                    totalEvents = totalEvents,
                    currentChunk = minOf(chunkIndex + 2, chunks.size),
                    tempFailureCount = failedChunks,
                ),
            )
        }
        // The run counts as Failed only when every chunk failed. chunks is never empty here, so a
        // partial failure still yields Updated or Skipped.
        if (failedChunks >= chunks.size) {
            return StoryMemoryUpdateOutcome.Failed
        }
        if (updatedEvents > 0) {
            return StoryMemoryUpdateOutcome.Updated(buildPromptContext(conversation))
        }
        return StoryMemoryUpdateOutcome.Skipped
    }

}
