/*
 * Extracts a conversation's long-term story memory with a chat model and reads it back for the
 * next request. Each extraction builds one prompt from a transcript and the memory already stored
 * on the current branch, asks the model under a timeout, decodes the JSON reply into a draft and
 * passes each part to a persist method, which merges it with stored rows and writes only what
 * changed. A stored row records its branch as a JSON list of message ids and counts for a branch
 * when that list is a prefix of the branch. Full scans record finished chunk ids in the settings
 * store so that a later call resumes where the last one stopped; timeline passes ask the model
 * again for the story times and locations of events. The top-level helpers supply the
 * normalization keys, chunking, JSON extraction and rankings that these steps share.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import androidx.sqlite.db.SupportSQLiteDatabase
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.sqrt
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.EmbeddingGenerationParams
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.datastore.resetStoryMemoryScanProgress
import me.quanebex.rikkahub.data.datastore.resolveEmbeddingModel
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.dao.StoryEventVectorHit
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.CharacterStatusEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.ChapterIntentDraft
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.CharacterStatusDraft
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.RelationshipFactDraft
import me.quanebex.rikkahub.data.model.SceneStateDraft
import me.quanebex.rikkahub.data.model.StoryEventDraft
import me.quanebex.rikkahub.data.model.StoryMemoryDraft
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.data.model.UserPreferenceMemoryDraft
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.CharacterStatusRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.utils.JsonInstant
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * Log tag for most warnings and errors here; updateStoryMemory and runVectorEventSearch pass the
 * same text as a literal.
 */
private const val TAG = "StoryMemoryUpdate"

/**
 * Keeps a conversation's story memory (chapter intent, scene state, relationship facts, story
 * events, user preferences), per branch, with the assistant's background model: after each reply
 * ([updateStoryMemory]), over the whole conversation chunk by chunk ([scanFullConversation]), and
 * for the story times of its events ([maintainStoryTimeline]); and reads it back for the next
 * request ([buildPromptContext]).
 */
class StoryMemoryUpdateHandler(
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
    private val sceneStateRepository: SceneStateRepository,
    private val relationshipFactRepository: RelationshipFactRepository,
    private val storyEventRepository: StoryEventRepository,
    private val chapterIntentRepository: ChapterIntentRepository,
    private val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
    private val database: AppDatabase,
    private val bookStateResolver: BookStateResolver,
    private val characterStatusRepository: CharacterStatusRepository,
) {
    /**
     * Extracts memory from the last eight non-system messages of the current branch. Returns
     * Skipped when there is nothing to send, no model, a blank reply or no write. Returns Timeout
     * when no reply arrives within 30 seconds, and Failed when the reply is not a decodable draft.
     * Otherwise it returns Updated with the memory read back after the writes.
     */
    suspend fun updateStoryMemory(
        conversationId: Uuid,
        conversation: Conversation,
        assistant: Assistant,
    ): StoryMemoryUpdateOutcome {
        // A conversation that holds only system messages, or no messages at all, has no story to
        // extract.
        if (conversation.currentMessages.none { it.role != MessageRole.SYSTEM }) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        // Without a chat model and its provider nothing can be asked; the settings are kept for
        // the embedding step of persistStoryEvents.
        val (settings, model, providerSetting) = resolveBackgroundModel(assistant)
            ?: return StoryMemoryUpdateOutcome.Skipped

        // Eight messages bound the request size; the transcript budget below may keep fewer of
        // them.
        val recentMessages = conversation.currentMessages
            .filter { it.role != MessageRole.SYSTEM }
            .takeLast(8)

        // Walk from the newest message backwards, keeping lines while they fit in an 8000-char budget;
        // a single oversized newest line is cut to its last 8000 chars.
        val transcript = if (recentMessages.isNotEmpty()) {
            // Lines are added at the front while the loop walks from newest to oldest, so the
            // joined transcript still reads oldest first.
            val lines = ArrayDeque<String>()
            var totalLength = 0
            for (message in recentMessages.asReversed()) {
                val text = message.summaryAsText().trim()
                if (text.isBlank()) continue
                val line = "${message.role.name}: $text"
                // Every line after the first costs two more characters for the "\n\n" separator
                // used when the lines are joined.
                val length = if (lines.isEmpty()) line.length else line.length + 2
                // An overflowing line is skipped rather than ending the walk, so an older, shorter
                // message can still fit. Example: with 7900 used, a 150-char line is skipped,
                // while a later 50-char line costs 52 and brings the total to 7952.
                if (lines.isNotEmpty() && totalLength + length > 8000) continue
                // Cutting with takeLast keeps the end of the message and drops the "ROLE: " prefix
                // together with the start of the text.
                if (lines.isEmpty() && line.length > 8000) {
                    lines.addFirst(line.takeLast(8000))
                    // The total becomes 8000, so every older line fails the budget check and is
                    // skipped.
                    totalLength = lines.first().length
                    continue
                }
                lines.addFirst(line)
                totalLength += length
            }
            lines.joinToString("\n\n")
        } else {
            ""
        }
        // The transcript is blank when every recent message has blank summary text.
        if (transcript.isBlank()) return StoryMemoryUpdateOutcome.Skipped

        // The ids of the current messages; they are used for branch filtering and stored with
        // every row written below.
        val branchPath = conversation.currentBranchPath()
        val characterCards = conversation.characterCards

        // The newest current intent visible on this branch, or null. It is shown to the model so
        // that its draft can state changes.
        val chapterIntent = chapterIntentRepository.listByConversationId(conversationId.toString())
            .filter { it.isCurrent && isBranchCompatible(it.branchPath, branchPath) }
            .maxByOrNull { it.updatedAt }

        // Keeps one fact per subject->target pair, the most recently updated one, with names
        // compared in lower case. Facts of different relation types for the same pair collapse
        // into one here.
        val relationshipFacts = relationshipFactRepository.listCurrentByConversationId(conversationId.toString())
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .groupBy { "${it.subjectName.lowercase(Locale.ROOT)}->${it.targetName.lowercase(Locale.ROOT)}" }
            .values
            .mapNotNull { facts -> facts.maxByOrNull { it.updatedAt } }

        // Up to 12 stored branch events ranked by token overlap with the transcript. The prompt
        // lists them so the model can avoid repeating them.
        val existingEvents = selectExistingEventsForScanChunk(conversationId, branchPath, transcript)

        // At most eight preferences, in the order the repository returns them, with no ranking.
        val preferences = userPreferenceMemoryRepository.listActiveByConversationId(conversationId.toString())
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .take(8)

        val prompt = buildStoryMemoryPrompt(
            transcript,
            characterCards,
            chapterIntent,
            relationshipFacts,
            existingEvents,
            preferences,
        )

        val provider = providerManager.getProviderByType(providerSetting)
        // A reply slower than 30 seconds cancels the call and reports Timeout before anything is
        // stored.
        val response = withTimeoutOrNull(30_000L) {
            provider.generateText(
                providerSetting = providerSetting,
                messages = listOf(UIMessage.user(prompt)),
                params = TextGenerationParams(model = model),
            )
        } ?: return StoryMemoryUpdateOutcome.Timeout

        // Only the text of the first choice is read.
        val responseText = response.choices.firstOrNull()?.message?.toText()?.trim().orEmpty()
        if (responseText.isBlank()) return StoryMemoryUpdateOutcome.Skipped

        // extractJsonObject strips any prose or code fences around the object. A reply that still
        // fails to decode is logged and reported as Failed before any write happens.
        val draft = runCatching {
            jsonInstant.decodeFromString(StoryMemoryDraft.serializer(), extractJsonObject(responseText))
        }.getOrElse { error ->
            Log.e("StoryMemoryUpdate", "updateStoryMemory parse failed", error)
            return StoryMemoryUpdateOutcome.Failed
        }

        // The newest non-system message id is recorded as the source of the facts, scene, events
        // and preferences. The last message node id is recorded as the node of each event.
        val messageId = conversation.currentMessages
            .lastOrNull { it.role != MessageRole.SYSTEM }
            ?.id
            ?.toString()
        val messageNodeId = conversation.messageNodes.lastOrNull()?.id?.toString()

        // Each persist method reads its own table again and reports whether, or how many, rows it
        // wrote; a null or empty part of the draft writes nothing.
        val chapterIntentChanged = persistChapterIntent(conversationId, branchPath, draft.chapterIntent)
        val sceneStateChanged = persistSceneState(conversationId, branchPath, messageId, draft.sceneState)
        val relationshipFactCount = persistRelationshipFacts(
            conversationId,
            conversation,
            branchPath,
            messageId,
            draft.relationshipFacts,
        )
        // New events take the conversation's current story time as their start time. No timeline
        // hints exist after a single reply, so the hint map is empty.
        val storyEventCount = persistStoryEvents(
            settings,
            conversationId,
            branchPath,
            messageNodeId,
            messageId,
            draft.storyEvents,
            conversation.currentStoryTime,
            emptyMap(),
        )
        val preferenceCount = persistUserPreferences(conversationId, branchPath, messageId, draft.userPreferences)

        // The run counts as Skipped only when no part of the draft led to a write.
        if (!chapterIntentChanged && !sceneStateChanged && relationshipFactCount == 0 &&
            storyEventCount == 0 && preferenceCount == 0
        ) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        // The returned context is read after the writes, so it already includes this reply's
        // memory.
        return StoryMemoryUpdateOutcome.Updated(buildPromptContext(conversation))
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
        // Skipped when no model is available; no progress is reported in that case.
        val resolved = resolveBackgroundModel(assistant) ?: return StoryMemoryUpdateOutcome.Skipped
        val (settings, model, providerSetting) = resolved
        // Chunks are cut from the start of the branch, so their ids stay the same while that start
        // is unchanged; see buildConversationTextChunks.
        val chunks = buildConversationTextChunks(conversation)
        if (chunks.isEmpty()) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        val branchPath = currentBranchPath(conversation)
        // The key is made from the conversation and the branch's first message, so branches that
        // begin with the same message share one progress entry. The prefix check below discards
        // that entry when it no longer fits these chunks.
        val progressKey = storyMemoryScanProgressKey(conversationId, branchPath)
        var completedChunkIds = settingsStore.getStoryMemoryScanProgress(progressKey).completedChunkIds.toSet()
        // Stored progress that no longer matches the chunk order is discarded and the scan starts over
        if (completedChunkIds.isNotEmpty() && !chunks.isChronologicalProgressPrefix(completedChunkIds)) {
            // Only the progress entry is reset here; stored memory rows remain, and re-extracted
            // chunks merge into them through the persist methods.
            settingsStore.update {
                it.copy(storyMemoryScanProgress = it.storyMemoryScanProgress.resetStoryMemoryScanProgress(progressKey))
            }
            completedChunkIds = emptySet()
        }
        val pendingChunks = chunks.filter { it.id !in completedChunkIds }
        // Example: with 12, 12 and 5 messages in three chunks and the first two done,
        // completedMessages is 24 of 29.
        val completedMessages = chunks.filter { it.id in completedChunkIds }.sumOf { it.messageCount }
        // This first snapshot reports the resumed state before any request is made. currentChunk
        // is one past the number done and never exceeds the chunk count: with 10 chunks and 3 done
        // it is 4, and with all 10 done it stays 10.
        onProgress(
            StoryMemoryScanProgressSnapshot(
                completedChunks = completedChunkIds.size.coerceAtMost(chunks.size),
                totalChunks = chunks.size,
                completedMessages = completedMessages.coerceAtMost(chunks.messageCount()),
                totalMessages = chunks.messageCount(),
                currentChunk = (completedChunkIds.size + 1).coerceAtMost(chunks.size.coerceAtLeast(1)),
                isResumable = completedChunkIds.isNotEmpty(),
            )
        )
        // When every chunk is already done the call returns Skipped without a request, even if
        // earlier runs wrote memory.
        if (pendingChunks.isEmpty()) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        val provider = providerManager.getProviderByType(providerSetting)
        var changedAny = false
        var relationshipChanges = 0
        var memoryChanges = 0
        var chunkParseFailures = 0
        // The counters start from the resumed state, so later snapshots keep counting on from the
        // first one.
        var processedChunks = completedChunkIds.size.coerceAtMost(chunks.size)
        var processedMessages = completedMessages.coerceAtMost(chunks.messageCount())
        // The story-time cursor and location carry from chunk to chunk, so each timeline prompt
        // starts from where the previous chunk ended.
        var timelineCursor = initialTimelineCursor(conversationId, conversation, branchPath)
        var timelineLocation = conversation.currentLocation

        // Chunks run one at a time, in order. Each iteration reads the repositories again, so
        // memory written for one chunk appears as existing memory in the next chunk's prompt.
        pendingChunks.forEach { chunk ->
            val conversationText = chunk.text
            val existingFacts = relationshipFactRepository.listCurrentByConversationId(conversationId.toString())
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
            // A timeout ends the whole scan with Timeout. Chunks finished before it remain
            // recorded, so the next call resumes at this chunk.
            val response = withTimeoutOrNull(30_000) {
                provider.generateText(
                    providerSetting = providerSetting,
                    messages = listOf(UIMessage.user(prompt)),
                    params = TextGenerationParams(model = model),
                )
            } ?: return StoryMemoryUpdateOutcome.Timeout
            val text = response.choices.firstOrNull()?.message?.toText()?.trim().orEmpty()
            // A blank reply stores nothing. The chunk is still recorded as completed below and is
            // not counted as a parse failure.
            if (text.isNotBlank()) {
                // A chunk whose reply fails to parse is logged and counted but still recorded as
                // completed below, so resuming does not send it again.
                val draft = try {
                    JsonInstant.decodeFromString(StoryMemoryDraft.serializer(), extractJsonObject(text))
                } catch (error: Throwable) {
                    Log.e(TAG, "scanFullConversation parse failed for chunk ${chunk.id}, skipping", error)
                    chunkParseFailures += 1
                    null
                }
                if (draft != null) {
                    // Extracted events have no stored id yet, so they get "draft-0", "draft-1" and
                    // so on. The hints that come back are matched to the events by title key
                    // instead.
                    val seedEvents = draft.storyEvents.mapIndexed { index, event ->
                        event.toTimelineMaintenanceInputEvent("draft-$index")
                    }
                    // Returns null when the draft has no events, on timeout, or when the reply
                    // fails to decode; no hints then apply, and the cursor and location stay as
                    // they were.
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
                    // Hints are keyed by normalized title; hints with a blank key are dropped, and
                    // when two hints share a key, toMap keeps the later one.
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
                    // The cursor moves to the chunk's end time, else to the greatest hint time,
                    // else stays. The comparison is by string, which follows time order only for
                    // one shared format, as in "1997-12-24T19:40" < "1997-12-24T20:05".
                    timelineCursor = timelineMaintenance?.chunkEndTime
                        ?.normalizeStoryTimeText()
                        ?.takeIf(String::isNotBlank)
                        ?: timelineHintsByTitle.values
                            .map { it.storyStartTime }
                            .filter(String::isNotBlank)
                            .maxOrNull()
                        ?: timelineCursor
                    // The location follows the same precedence: the model's current location, then
                    // the last hint with a location, then the previous value.
                    timelineLocation = timelineMaintenance?.currentLocation?.trim()?.takeIf(String::isNotBlank)
                        ?: timelineHintsByTitle.values
                            .lastOrNull { it.locationLabel.isNotBlank() }
                            ?.locationLabel
                        ?: timelineLocation
                    val chapterChanged = persistChapterIntent(conversationId, branchPath, draft.chapterIntent)
                    // The chunk's last message id stands as the source of the scene, facts, events
                    // and preferences written for this chunk.
                    val sceneChanged = persistSceneState(conversationId, branchPath, chunk.sourceNodeId, draft.sceneState)
                    changedAny = changedAny || chapterChanged || sceneChanged
                    relationshipChanges += persistRelationshipFacts(
                        conversationId,
                        conversation,
                        branchPath,
                        chunk.sourceNodeId,
                        draft.relationshipFacts,
                    )
                    // No fallback time is given: a new event without a hint is stored without a
                    // start time, and a merged event keeps its stored time.
                    memoryChanges += persistStoryEvents(
                        settings = settings,
                        conversationId = conversationId,
                        branchPath = branchPath,
                        messageNodeId = chunk.sourceNodeId,
                        sourceMessageId = chunk.sourceNodeId,
                        drafts = draft.storyEvents,
                        fallbackStoryStartTime = "",
                        storyStartTimeByEventTitleHash = timelineHintsByTitle,
                    )
                    memoryChanges += persistUserPreferences(
                        conversationId,
                        branchPath,
                        chunk.sourceNodeId,
                        draft.userPreferences,
                    )
                }
            }
            // Progress is saved after every chunk, whether or not its reply parsed, so an
            // interrupted scan resumes after the last saved chunk.
            settingsStore.updateStoryMemoryScanProgress(progressKey) { progress ->
                progress.copy(completedChunkIds = progress.completedChunkIds + chunk.id)
            }
            processedChunks = (processedChunks + 1).coerceAtMost(chunks.size)
            processedMessages = (processedMessages + chunk.messageCount).coerceAtMost(chunks.messageCount())
            // isResumable below reflects the progress found when the call started, not the chunks
            // finished during this run.
            onProgress(
                StoryMemoryScanProgressSnapshot(
                    completedChunks = processedChunks,
                    totalChunks = chunks.size,
                    completedMessages = processedMessages,
                    totalMessages = chunks.messageCount(),
                    currentChunk = (processedChunks + 1).coerceAtMost(chunks.size.coerceAtLeast(1)),
                    failedChunks = chunkParseFailures,
                    isResumable = completedChunkIds.isNotEmpty(),
                )
            )
        }

        // Failed only when every chunk sent in this run failed to parse; chunks with blank replies
        // do not count toward that.
        if (chunkParseFailures >= pendingChunks.size) {
            return StoryMemoryUpdateOutcome.Failed
        }
        if (!changedAny && relationshipChanges == 0 && memoryChanges == 0) {
            return StoryMemoryUpdateOutcome.Skipped
        }
        return StoryMemoryUpdateOutcome.Updated(buildPromptContext(conversation))
    }

    /**
     * Asks the model for story times and locations of stored events, ten events per request, in
     * conversation order. With untimedEventsOnly only events without a start time are sent, and
     * gaps are filled from neighbouring context. Otherwise every event is sent and only the values
     * the model supplies change. Progress counts events where a scan counts messages.
     */
    suspend fun maintainStoryTimeline(
        conversationId: Uuid,
        conversation: Conversation,
        assistant: Assistant,
        untimedEventsOnly: Boolean,
        onProgress: (StoryMemoryScanProgressSnapshot) -> Unit,
    ): StoryMemoryUpdateOutcome {
        // Settings are not needed here, because this pass makes no embeddings.
        val (_, model, providerSetting) = resolveBackgroundModel(assistant)
            ?: return StoryMemoryUpdateOutcome.Skipped
        val sourceMessages = buildStoryMemorySourceMessages(conversation)
        // The position of each source message on the current branch, used to put events in
        // conversation order.
        val sourceOrder = buildMap {
            sourceMessages.forEachIndexed { index, (messageId, _) ->
                put(messageId, index)
            }
        }
        // Events of the whole conversation are listed with no branch filter. Events whose source
        // message is not on the branch sort last (Int.MAX_VALUE); ties are broken by a text key,
        // so the order is repeatable.
        val timeline = storyEventRepository.listByConversationId(conversationId.toString())
            .filter { it.title.isNotBlank() && it.summary.isNotBlank() }
            .sortedWith(
                compareBy<StoryEventEntity> { sourceOrder[it.sourceMessageId] ?: Int.MAX_VALUE }
                    .thenBy { "${it.sourceMessageId}:${it.summary}:${it.id}" },
            )
        // When only untimed events are requested, events that already carry a start time are left out.
        val pendingEvents = timeline.filter { !untimedEventsOnly || it.storyStartTime.isBlank() }
        // With nothing to do, one finished chunk is still reported so that a progress display
        // completes.
        if (pendingEvents.isEmpty()) {
            onProgress(
                StoryMemoryScanProgressSnapshot(
                    completedChunks = 1,
                    totalChunks = 1,
                    completedMessages = 0,
                    totalMessages = 0,
                    currentChunk = 1,
                ),
            )
            return StoryMemoryUpdateOutcome.Skipped
        }
        val chunks = pendingEvents.chunked(10)
        // Positions within the full timeline, including events that already carry a time, so each
        // chunk can look at the events before it.
        val eventIndexes = timeline.mapIndexed { index, event -> event.id to index }.toMap()
        val totalEvents = pendingEvents.size
        onProgress(
            StoryMemoryScanProgressSnapshot(
                completedChunks = 0,
                totalChunks = chunks.size,
                completedMessages = 0,
                totalMessages = totalEvents,
                currentChunk = 1,
            ),
        )
        val provider = providerManager.getProviderByType(providerSetting)
        var updatedEvents = 0
        var failedChunks = 0
        var completedEvents = 0
        // The starting point is the story epoch, else the current story time.
        var previousStoryTime = normalizeStoryTimeText(conversation.storyEpoch)
            .ifBlank { normalizeStoryTimeText(conversation.currentStoryTime) }
        var previousLocation = conversation.currentLocation
        chunks.forEachIndexed { chunkIndex, eventChunk ->
            val firstIndex = (eventIndexes[eventChunk.first().id] ?: 0).coerceAtLeast(0)
            val prepend = timeline.take(firstIndex)
            var chunkStoryTime = prepend
                .asReversed()
                .firstNotNullOfOrNull { normalizeStoryTimeText(it.storyStartTime).ifBlank { null } }
                ?: previousStoryTime
            var chunkLocation = prepend
                .asReversed()
                .firstNotNullOfOrNull { it.locationLabel.trim().ifBlank { null } }
                ?: previousLocation
            // Maps message text by id so each event summary can be followed by its whole source
            // message.
            val sourceMessageMap = sourceMessages.toMap()
            // The id names the first and last event and the chunk size; the text puts each summary
            // above its source message, or gives the summary alone when the source is not on the
            // branch.
            val scanChunk = StoryMemoryScanChunk(
                id = "timeline:${eventChunk.first().id}:${eventChunk.last().id}:${eventChunk.size}",
                messageCount = eventChunk.size,
                sourceNodeId = eventChunk.last().sourceMessageId ?: eventChunk.last().messageNodeId,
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
                    // These inputs carry the stored event ids, so hints match events by id before
                    // title.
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
            // A failed chunk leaves its events untouched and does not move the running time or
            // location.
            if (result == null) {
                failedChunks++
            } else {
                // Events the model left blank in untimed mode take the model's start time for the
                // chunk, else the context found above.
                chunkStoryTime = result.chunkStartTime.ifBlank { chunkStoryTime }.ifBlank { previousStoryTime }
                chunkLocation = result.currentLocation.ifBlank { chunkLocation }.ifBlank { previousLocation }
                updatedEvents += applyTimelineMaintenanceResult(
                    entries = eventChunk,
                    result = result,
                    isForegroundStoryMode = untimedEventsOnly,
                    previousStoryTime = chunkStoryTime,
                    previousLocation = chunkLocation,
                )
                // The next chunk starts from this chunk's end time, else its greatest hint time,
                // else the current value, the same precedence the scan uses.
                previousStoryTime = result.chunkEndTime.ifBlank { null }
                    ?: result.events.mapNotNull { it.storyStartTime.ifBlank { null } }.maxOrNull()
                    ?: previousStoryTime
                previousLocation = result.currentLocation.ifBlank { null }
                    ?: result.events.lastOrNull { it.locationLabel.isNotBlank() }?.locationLabel
                    ?: previousLocation
            }
            // Ten events are counted per chunk, capped at the total: 23 events report 10, 20 and
            // then 23.
            completedEvents = minOf(totalEvents, completedEvents + 10)
            onProgress(
                StoryMemoryScanProgressSnapshot(
                    completedChunks = chunkIndex + 1,
                    totalChunks = chunks.size,
                    completedMessages = completedEvents,
                    totalMessages = totalEvents,
                    currentChunk = minOf(chunkIndex + 2, chunks.size),
                    failedChunks = failedChunks,
                ),
            )
        }
        // Failed only when every chunk failed. If some chunks succeeded but changed nothing, the
        // result is Skipped.
        if (failedChunks >= chunks.size) {
            return StoryMemoryUpdateOutcome.Failed
        }
        if (updatedEvents > 0) {
            return StoryMemoryUpdateOutcome.Updated(buildPromptContext(conversation))
        }
        return StoryMemoryUpdateOutcome.Skipped
    }

    /**
     * Gives the events of one timeline chunk ([entries]) the story times and locations of
     * [result]: each event takes the hint with its id, else the one whose title has the same key.
     * When [isForegroundStoryMode] (the untimed events are being filled in), an event left without
     * a time or location takes the chunk's [previousStoryTime] and [previousLocation], as the
     * timeline prompt asks of the model. The changed events are saved; returns how many.
     */
    suspend fun applyTimelineMaintenanceResult(
        entries: List<StoryEventEntity>,
        result: TimelineMaintenanceResult,
        isForegroundStoryMode: Boolean,
        previousStoryTime: String,
        previousLocation: String,
    ): Int {
        // One timestamp is shared by every changed event in this call.
        val now = System.currentTimeMillis()
        val changed = entries.mapNotNull { entry ->
            val titleKey = storyEventTimeHintKey(entry.title)
            // The id match comes first, since titles can repeat; the title-key match applies only
            // when the key is not blank.
            val hint = result.events.firstOrNull { it.eventId.isNotBlank() && it.eventId == entry.id }
                ?: result.events.firstOrNull { titleKey.isNotBlank() && storyEventTimeHintKey(it.title) == titleKey }
            val hintTime = hint?.storyStartTime?.normalizeStoryTimeText().orEmpty()
            val hintLocation = hint?.locationLabel?.trim().orEmpty()
            // A hinted value always wins. Without a hint, background mode keeps the stored value
            // even when it is blank.
            val storyStartTime = hintTime.ifBlank {
                if (isForegroundStoryMode) entry.storyStartTime.ifBlank { previousStoryTime } else entry.storyStartTime
            }
            val locationLabel = hintLocation.ifBlank {
                if (isForegroundStoryMode) entry.locationLabel.ifBlank { previousLocation } else entry.locationLabel
            }
            // Events whose time and location are unchanged are neither written nor counted.
            if (storyStartTime == entry.storyStartTime && locationLabel == entry.locationLabel) {
                null
            } else {
                entry.copy(storyStartTime = storyStartTime, locationLabel = locationLabel, updatedAt = now)
            }
        }
        if (changed.isNotEmpty()) storyEventRepository.upsertAll(changed)
        return changed.size
    }

    /**
     * The story memory that the next request of [conversation] reads, from its current branch:
     * the newest current chapter intent, the newest scene, the relationship facts by
     * [relationRelevanceScore], the events of [selectRelevantEvents] and the preferences by
     * [profileRelevanceScore]. Scenes, facts, events and preferences count once reviewed (active).
     */
    suspend fun buildPromptContext(conversation: Conversation): StoryMemoryPromptContext {
        val conversationId = conversation.id.toString()
        val branchPath = conversation.currentBranchPath()
        val chapterIntent = chapterIntentRepository.listByConversationId(conversationId)
            .filter { it.isCurrent && isBranchCompatible(it.branchPath, branchPath) }
            .maxByOrNull { it.updatedAt }
        // The most recently updated scene visible on the branch, or null.
        val sceneState = sceneStateRepository.listByConversationId(conversationId)
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .maxByOrNull { it.updatedAt }
        // The twelve facts with the highest relevance score. Facts are not grouped by pair here,
        // unlike in the prompt built by updateStoryMemory.
        val relationshipFacts = relationshipFactRepository.listCurrentByConversationId(conversationId)
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .sortedByDescending { relationRelevanceScore(it, conversation) }
            .take(12)
        val userPreferences = userPreferenceMemoryRepository.listActiveByConversationId(conversationId)
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .sortedByDescending { profileRelevanceScore(it, conversation) }
            .take(8)
        // Short-term signals and warnings are always empty here.
        return StoryMemoryPromptContext(
            chapterIntent = chapterIntent,
            sceneState = sceneState,
            relationshipFacts = relationshipFacts,
            relevantEvents = selectRelevantEvents(conversation, ArrayList(branchPath)),
            userPreferences = userPreferences,
            shortTermSignals = emptyList(),
            warnings = emptyList(),
        )
    }

    /**
     * Merges the draft into the branch's current intent and writes one row per conversation and
     * branch. Returns false for a null draft, for a merge left with nothing in it, or for a merge
     * equal to the stored row after normalization.
     */
    suspend fun persistChapterIntent(
        conversationId: Uuid,
        branchPath: List<String>,
        intent: ChapterIntentDraft?,
    ): Boolean {
        intent ?: return false

        val now = System.currentTimeMillis()
        // The JSON branch path is the lookup key, so only a row stored on exactly this branch is
        // found, not one on a compatible prefix.
        val branchPathJson = jsonInstant.encodeToString(branchPath)
        val currentRawEntity = chapterIntentRepository.getCurrentEntity(
            conversationId = conversationId.toString(),
            branchPath = branchPathJson,
        )
        val resolvedShortGoal = currentRawEntity?.shortGoal?.trim().orEmpty()
        // Stored items come first and new items follow, with duplicates dropped by normalized
        // text, keeping the first spelling. Example: stored ["A","B"] plus draft ["b ","C"] gives
        // A, B, C. Past six items the oldest are dropped.
        val mergedRequiredBeats = mergeChapterIntentItems(
            currentRawEntity?.requiredBeats,
            intent.requiredBeats,
            maxItems = 6,
        )
        val mergedBlockedDecisions = mergeChapterIntentItems(
            currentRawEntity?.blockedDecisions,
            intent.blockedDecisions,
            maxItems = 6,
        )
        // The draft's pacing wins when it is not blank; otherwise the stored pacing is kept.
        // Either way it is capped at 120 characters.
        val resolvedPacingState = intent.pacingState
            .trim()
            .takeIf { value -> value.isNotBlank() }
            ?: currentRawEntity?.pacingState?.trim().orEmpty()
        val limitedPacingState = resolvedPacingState.take(120)
        val mergedOpenQuestions = mergeChapterIntentItems(
            currentRawEntity?.openQuestions,
            intent.openQuestions,
            maxItems = 5,
        )

        val shouldPersist = resolvedShortGoal.isNotBlank() ||
            mergedRequiredBeats.isNotEmpty() ||
            mergedBlockedDecisions.isNotEmpty() ||
            limitedPacingState.isNotBlank() ||
            mergedOpenQuestions.isNotEmpty()
        if (!shouldPersist) {
            return false
        }

        // The id depends only on the conversation and the hash of the joined branch path, so each
        // upsert for a branch replaces the same row.
        val candidate = ChapterIntentEntity(
            id = "chapter:${conversationId}:${branchPath.joinToString("|").hashCode()}",
            conversationId = conversationId.toString(),
            branchPath = branchPathJson,
            shortGoal = resolvedShortGoal,
            requiredBeats = jsonInstant.encodeToString(mergedRequiredBeats),
            blockedDecisions = jsonInstant.encodeToString(mergedBlockedDecisions),
            pacingState = limitedPacingState,
            openQuestions = jsonInstant.encodeToString(mergedOpenQuestions),
            confidence = intent.confidence.coerceIn(0f, 1f),
            isCurrent = true,
            updatedAt = now,
        )

        // The comparison ignores case, whitespace, punctuation, item order and repeats. A change
        // in confidence alone does not write a new row.
        if (
            currentRawEntity != null &&
            normalizeFactText(currentRawEntity.shortGoal) == normalizeFactText(candidate.shortGoal) &&
            decodeJsonStringSet(currentRawEntity.requiredBeats) == decodeJsonStringSet(candidate.requiredBeats) &&
            decodeJsonStringSet(currentRawEntity.blockedDecisions) == decodeJsonStringSet(candidate.blockedDecisions) &&
            normalizeFactText(currentRawEntity.pacingState) == normalizeFactText(candidate.pacingState) &&
            decodeJsonStringSet(currentRawEntity.openQuestions) == decodeJsonStringSet(candidate.openQuestions)
        ) {
            return false
        }

        chapterIntentRepository.upsertCurrent(candidate)
        return true
    }

    /**
     * Turns drafts into pending current facts and closes the stored facts they supersede. Returns
     * the number of new facts written, not the number closed.
     */
    suspend fun persistRelationshipFacts(
        conversationId: Uuid,
        conversation: Conversation,
        branchPath: List<String>,
        sourceMessageId: String?,
        relationshipFacts: List<RelationshipFactDraft>,
    ): Int {
        if (relationshipFacts.isEmpty()) return 0

        val now = System.currentTimeMillis()
        // Cards are looked up by trimmed lower-case name; when two cards share a name, associateBy
        // keeps the later one.
        val cardIdsByName = conversation.characterCards.associateBy { card ->
            card.name.trim().lowercase()
        }

        val draftCandidates = relationshipFacts.mapNotNull { draft ->
            val subjectName = draft.subjectName.trim()
            val targetName = draft.targetName.trim()
            // The summary is trimmed and loses a leading target label; a summary that names only
            // the target becomes blank and the draft is dropped.
            val summary = normalizeRelationshipFactSummary(targetName, draft.summary)
            if (subjectName.isBlank() || targetName.isBlank() || summary.isBlank()) {
                return@mapNotNull null
            }

            RelationshipFactEntity(
                id = Uuid.random().toString(),
                conversationId = conversationId.toString(),
                branchPath = jsonInstant.encodeToString(branchPath),
                subjectCardId = cardIdsByName[subjectName.lowercase()]?.id?.toString(),
                subjectName = subjectName,
                targetCardId = cardIdsByName[targetName.lowercase()]?.id?.toString(),
                targetName = targetName,
                relationType = normalizeRelationshipType(
                    relationType = draft.relationType,
                    summary = summary,
                ),
                summary = summary,
                confidence = draft.confidence.coerceIn(0f, 1f),
                sourceEventId = null,
                sourceMessageId = sourceMessageId,
                status = "pending",
                validFrom = now,
                validTo = null,
                isCurrent = true,
                updatedAt = now,
            )
        }
            .distinctBy { fact ->
                relationshipFactCurrentKey(
                    subjectName = fact.subjectName,
                    targetName = fact.targetName,
                    relationType = fact.relationType,
                )
            }

        if (draftCandidates.isEmpty()) return 0

        val existingFacts = relationshipFactRepository.listCurrentByConversationId(conversationId.toString())
            .filter { fact -> isBranchCompatible(fact.branchPath, branchPath) }
        val existingFactsByKey = existingFacts.groupBy { fact ->
            relationshipFactCurrentKey(
                subjectName = fact.subjectName,
                targetName = fact.targetName,
                relationType = fact.relationType,
            )
        }
        val canonicalExistingFactsByKey = existingFactsByKey.mapValues { (_, facts) ->
            facts.maxByOrNull { fact -> fact.updatedAt }
        }

        val idsToInvalidate = mutableListOf<String>()
        val upserts = mutableListOf<RelationshipFactEntity>()

        // A pair stored more than once keeps only its newest fact as current. The others are
        // closed even when no draft mentions the pair.
        existingFactsByKey.forEach { (_, facts) ->
            val canonicalFact = facts.maxByOrNull { fact -> fact.updatedAt } ?: return@forEach
            idsToInvalidate += facts
                .filterNot { fact -> fact.id == canonicalFact.id }
                .map { fact -> fact.id }
        }

        draftCandidates.forEach { candidate ->
            val existingFacts = existingFactsByKey[
                relationshipFactCurrentKey(
                    subjectName = candidate.subjectName,
                    targetName = candidate.targetName,
                    relationType = candidate.relationType,
                )
            ].orEmpty()
            val latest = canonicalExistingFactsByKey[
                relationshipFactCurrentKey(
                    subjectName = candidate.subjectName,
                    targetName = candidate.targetName,
                    relationType = candidate.relationType,
                )
            ]
            // A pair with no stored fact simply gets the new fact.
            if (latest == null) {
                upserts += candidate.copy(validFrom = now, updatedAt = now)
                return@forEach
            }

            // This is true when the latest fact under the same key has another type, or names that
            // differ beyond case and surrounding spaces. All of the pair's stored facts are then
            // closed and the candidate is added. A candidate equal to the latest fact is dropped,
            // so repeating a fact writes nothing and does not update the stored summary.
            val stableIdentityChanged =
                !latest.subjectName.trim().equals(candidate.subjectName.trim(), ignoreCase = true) ||
                !latest.targetName.trim().equals(candidate.targetName.trim(), ignoreCase = true) ||
                latest.relationType.trim() != candidate.relationType.trim()
            if (stableIdentityChanged) {
                idsToInvalidate += existingFacts.map { fact -> fact.id }
                upserts += candidate.copy(validFrom = now, updatedAt = now)
                return@forEach
            }
        }

        // Ids are made distinct, since a fact can be listed for closing both as a duplicate and as
        // superseded.
        val mergePlan = RelationshipFactMergePlan(ArrayList(upserts), idsToInvalidate.distinct())

        relationshipFactRepository.applyMergePlan(
            closeFactIds = mergePlan.staleIds as List<String>,
            upserts = mergePlan.upserts as List<RelationshipFactEntity>,
            updatedAt = now,
        )
        return mergePlan.upserts.size
    }

    /**
     * Replaces the single tracked character status for an assistant and conversation. A null
     * draft, the clear flag or a blank name clears the status and returns false; otherwise the
     * result comes from replaceTrackedCharacter.
     */
    suspend fun persistCharacterStatus(
        assistantId: Uuid,
        branchPath: List<String>,
        conversationId: String,
        draft: CharacterStatusDraft?,
    ): Boolean {
        val normalizedCharacterName = draft?.characterName?.trim().orEmpty()
        val shouldClear = draft?.clearTrackedCharacter == true || normalizedCharacterName.isBlank()
        if (shouldClear) {
            characterStatusRepository.clear(
                assistantId = assistantId.toString(),
                conversationId = conversationId,
            )
            return false
        }

        // The id is built from the assistant, the conversation and the trimmed name, so the same
        // character always maps to the same id.
        val statusId = "${assistantId}:${conversationId}:${normalizedCharacterName}"
        val timestamp = System.currentTimeMillis()
        return characterStatusRepository.replaceTrackedCharacter(
            assistantId = assistantId.toString(),
            conversationId = conversationId,
            statuses = listOf(
                CharacterStatusEntity(
                    id = statusId,
                    assistantId = assistantId.toString(),
                    branchPath = Json.encodeToString<List<String>>(branchPath),
                    conversationId = conversationId,
                    characterName = normalizedCharacterName,
                    characterDescription = draft?.characterDescription.orEmpty().trim(),
                    characterAge = draft?.characterAge.orEmpty().trim(),
                    clothingDescription = draft?.clothingDescription.orEmpty().trim(),
                    pregnancyStatus = draft?.pregnancyStatus.orEmpty().trim(),
                    emotionTags = Json.encodeToString(
                        (draft?.emotionTags.orEmpty()).map(String::trim).filter(String::isNotBlank).distinct(),
                    ),
                    updatedAt = timestamp,
                ),
            ),
        )
    }

    /**
     * Matches the incoming scene state against stored ones and saves it unless it
     * repeats the state it would replace.
     */
    suspend fun persistSceneState(
        conversationId: Uuid,
        branchPath: List<String>,
        sourceMessageId: String?,
        draft: SceneStateDraft?,
    ): Boolean {
        // A null scene means the model saw no scene change, so nothing is written.
        if (draft == null) {
            return false
        }
        val normalizedBranchPath = JsonInstant.encodeToString<List<String>>(branchPath)
        val existingStatuses = sceneStateRepository.listByConversationId(conversationId.toString())
        // Every scene written here has the status "pending".
        val termination = "pending"

        val incomingLocationKey = draft?.locationLabel.orEmpty().normalizeSceneLocationKey()
        // Without a location, the first row stored on exactly this branch is matched, in
        // repository order. With a location, the newest branch-compatible row at the same place is
        // matched.
        val matchedStatus = when {
            incomingLocationKey.isBlank() -> existingStatuses.firstOrNull { it.branchPath == normalizedBranchPath }
            else -> existingStatuses
                .filter { it.branchPath.isBranchCompatible(branchPath) }
                .filter { it.locationLabel.normalizeSceneLocationKey() == incomingLocationKey }
                .maxByOrNull { it.updatedAt }
        }
        // Reusing the matched id makes replace overwrite that record. Otherwise the id comes from
        // the location key or the last branch element; an empty branch path yields
        // "<conversationId>:branch:".
        val statusId = matchedStatus?.id ?: when {
            incomingLocationKey.isNotBlank() -> "${conversationId}:scene:${incomingLocationKey}"
            else -> "${conversationId}:branch:${branchPath.lastOrNull().orEmpty()}"
        }
        val normalizedRecord = SceneStateEntity(
            id = statusId,
            conversationId = conversationId.toString(),
            branchPath = normalizedBranchPath,
            sourceMessageId = sourceMessageId,
            status = termination,
            timeLabel = draft?.timeLabel.orEmpty().trim(),
            locationLabel = draft?.locationLabel.orEmpty().trim(),
            situationSummary = draft?.situationSummary.orEmpty().trim(),
            presentCharacterNames = JsonInstant.encodeToString<List<String>>(
                (draft?.presentCharacterNames.orEmpty())
                    .map { name ->
                        // Strip bracketed notes, half- or full-width, that follow a name
                        name.trim().replace(Regex("[\uff08(][^\uff09)]*[\uff09)]"), "").trim()
                    }
                    .filter(String::isNotBlank).distinct(),
            ),
            physicalStateSummary = draft?.physicalStateSummary.orEmpty().trim(),
            updatedAt = System.currentTimeMillis(),
        )
        // Other rows at the same place on compatible branches are deleted, so each place keeps a
        // single scene along a line of branches. This happens before the change check, so
        // deletions occur even when the scene itself is not rewritten.
        val staleIds = when {
            incomingLocationKey.isBlank() -> emptyList()
            else -> existingStatuses
                .filter { it.id != statusId }
                .filter { it.branchPath.isBranchCompatible(branchPath) }
                .filter { it.locationLabel.normalizeSceneLocationKey() == incomingLocationKey }
                .map { it.id }
                .distinct()
        }
        if (staleIds.isNotEmpty()) {
            sceneStateRepository.deleteByIds(staleIds)
        }

        // Without a matched place the comparison falls back to the branch's first row. With
        // nothing to compare against, the scene is always written.
        val latestComparable = matchedStatus ?: existingStatuses.firstOrNull { it.branchPath == normalizedBranchPath }
        // Labels are compared after trimming, summaries after fact normalization, and names as
        // sets, so reordering the present characters does not count as a change.
        val changed = latestComparable == null ||
            latestComparable.timeLabel.trim() != normalizedRecord.timeLabel.trim() ||
            latestComparable.locationLabel.trim() != normalizedRecord.locationLabel.trim() ||
            latestComparable.situationSummary.normalizeFactText() != normalizedRecord.situationSummary.normalizeFactText() ||
            latestComparable.presentCharacterNames.decodeJsonStringSet() != normalizedRecord.presentCharacterNames.decodeJsonStringSet() ||
            latestComparable.physicalStateSummary.normalizeFactText() != normalizedRecord.physicalStateSummary.normalizeFactText()
        if (!changed) {
            return false
        }

        sceneStateRepository.replace(normalizedRecord)
        return true
    }

    /**
     * Normalizes event drafts, matches each one against the branch's stored events and against
     * those produced earlier in this call, merges or adds it, attaches embeddings, and writes only
     * new or visibly changed rows. Returns the number of rows written.
     */
    suspend fun persistStoryEvents(
        settings: Settings,
        conversationId: Uuid,
        branchPath: List<String>,
        messageNodeId: String?,
        sourceMessageId: String?,
        drafts: List<StoryEventDraft>,
        fallbackStoryStartTime: String,
        storyStartTimeByEventTitleHash: Map<String, TimelineEventTimeHint>,
    ): Int {
        if (drafts.isEmpty()) {
            return 0
        }
        val now = System.currentTimeMillis()
        val branchPathJson = jsonInstant.encodeToString(branchPath)
        // Kept mutable so that merged or added events replace their stored versions before the
        // next draft is matched.
        val existing = storyEventRepository
            .listByConversationId(conversationId.toString())
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .toMutableList()

        val normalizedDrafts = drafts.mapNotNull { draft ->
            val title = draft.title.trim()
            val summary = draft.summary.trim()
            if (title.isBlank() || summary.isBlank()) return@mapNotNull null
            // Names are trimmed, blanks dropped and repeats removed, keeping first-seen order.
            val charactersInvolved = draft.charactersInvolved.map { it.trim() }.filter { it.isNotBlank() }.toSet().toList()
            val locationLabel = draft.locationLabel.trim()
            val eventTypeRaw = draft.eventType.trim()
            val eventTypeText = "$eventTypeRaw $title $summary"
            // The first keyword group found in the type, title and summary together sets the type;
            // otherwise the model's type is used, cut to 12 characters, else a default. Example: a
            // blank type with "决定" in the title becomes "决策".
            val normalizedEventType = when {
                containsAny(eventTypeText, "决定", "选择", "承诺", "答应", "拒绝") -> "决策"
                containsAny(eventTypeText, "发现", "得知", "揭示", "暴露", "线索") -> "信息"
                containsAny(eventTypeText, "冲突", "争吵", "战斗", "对抗", "惩罚") -> "冲突"
                containsAny(eventTypeText, "关系", "信任", "敌对", "暧昧", "亲近", "疏远") -> "关系"
                containsAny(eventTypeText, "移动", "离开", "抵达", "进入", "转场") -> "转场"
                containsAny(eventTypeText, "仪式", "宴会", "会议", "课堂", "聚会") -> "场景"
                eventTypeRaw.isNotBlank() -> eventTypeRaw.take(12)
                else -> "事件"
            }
            val draft2 = draft.copy(
                title = title,
                summary = summary,
                charactersInvolved = charactersInvolved,
                locationLabel = locationLabel,
                eventType = normalizedEventType,
            )

            // Importance is capped by the strongest keyword tier found in the event text
            val text = "${draft2.eventType} ${draft2.title} ${draft2.summary}"
            val highImportance = listOf(
                "死亡",
                "杀死",
                "背叛",
                "决裂",
                "暴露身份",
                "公开",
                "真相揭示",
                "不可逆",
                "宣战",
                "订婚",
                "分手",
                "出柜",
                "伏地魔",
                "黑魔王",
                "家族立场",
            )
            val mediumImportance = listOf(
                "决定",
                "承诺",
                "拒绝",
                "发现",
                "揭示",
                "冲突",
                "对抗",
                "关系转折",
                "邀请",
                "威胁",
            )
            // A high-tier keyword allows importance 1 to 5, a medium-tier keyword caps it at 3,
            // and no keyword caps it at 2. Example: 5 with no keyword becomes 2, and 0 with a
            // high-tier keyword becomes 1.
            val adjusted = when {
                highImportance.any { text.contains(it) } -> draft2.importance.coerceIn(1, 5).coerceAtMost(5)
                mediumImportance.any { text.contains(it) } -> draft2.importance.coerceIn(1, 5).coerceAtMost(3)
                else -> draft2.importance.coerceIn(1, 2)
            }
            draft2.copy(importance = adjusted)
        }
        if (normalizedDrafts.isEmpty()) {
            return 0
        }

        // One text per draft; the embeddings are read back by the same index as the drafts.
        val embeddingTexts = normalizedDrafts.map { "${it.title}\n${it.summary}" }
        // The list is empty when there is no embedding model or the call fails; the events are
        // then stored without vectors.
        val embeddings = generateEmbeddingsIfPossible(settings, embeddingTexts)
        val model = settings.resolveEmbeddingModel()
        // With at least one vector, vector_init prepares the column using that vector's dimension.
        // A failure is only logged, and the write continues.
        if (embeddings.firstOrNull() != null) {
            runCatching {
                val db = database.openHelper.writableDatabase
                db.vectorScalarQuery(
                    "SELECT vector_init('story_event', " +
                        "'embedding_blob', " +
                        "'type=FLOAT32,dimension=${embeddings.first()!!.size},distance=COSINE'" +
                        ")"
                )
            }.onFailure { e ->
                Log.w(TAG, "ensureVectorReady failed: ${e.message}")
            }
        }
        // Drafts are processed one at a time so later drafts can match events merged or added by earlier ones
        val entities = normalizedDrafts.asSequence().mapIndexed { index, draft ->
            val dedupeTitle = eventDedupeKey(draft.title, draft.summary)
            val effectiveDedupe = dedupeTitle

            // A stored event matches on an equal dedupe key. Otherwise it must have no conflict
            // (disjoint character sets, different locations, or different types when both are
            // set), plus a title overlap of at least 0.6 or a summary overlap of at least 0.45.
            // The first match wins.
            val existingIndex = existing.indexOfFirst { item ->
                val existingTitle = eventDedupeKey(item.title, item.summary)
                if (existingTitle == effectiveDedupe) {
                    return@indexOfFirst true
                }
                val existingCharacters = decodeJsonStringSet(item.charactersInvolved)
                val incomingCharacters = draft.charactersInvolved.map { it.trim() }.filter { it.isNotBlank() }.toSet()
                if (existingCharacters.isNotEmpty() && incomingCharacters.isNotEmpty() && existingCharacters.intersect(incomingCharacters).isEmpty()) {
                    return@indexOfFirst false
                }
                if (item.locationLabel.isNotBlank() && draft.locationLabel.isNotBlank() && item.locationLabel != draft.locationLabel) {
                    return@indexOfFirst false
                }
                if (item.eventType.isNotBlank() && draft.eventType.isNotBlank() && item.eventType != draft.eventType) {
                    return@indexOfFirst false
                }
                val ta = tokenize(item.title)
                val tb = tokenize(draft.title)
                val sa = tokenize(item.summary)
                val sb = tokenize(draft.summary)
                overlapScore(ta, tb) >= 0.6 || overlapScore(sa, sb) >= 0.45
            }

            // A match keeps its id and creation time. A new event is created at now + index, so
            // drafts from one call keep their order.
            val baseId = if (existingIndex >= 0) existing[existingIndex].id else Uuid.random().toString()
            val baseCreatedAt = if (existingIndex >= 0) existing[existingIndex].createdAt else (now + index)
            val mergedCharacters = (
                (if (existingIndex >= 0) decodeJsonStringSet(existing[existingIndex].charactersInvolved) else emptyList()) +
                    draft.charactersInvolved
                )
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .toSet()
                .toList()

            // Hints are looked up by the draft's title, so a merged event takes the hint for the
            // incoming title, not for its stored one.
            val storyStartTime = storyStartTimeByEventTitleHash[storyEventTimeHintKey(draft.title)]?.storyStartTime.orEmpty()
            val locationLabelFromScene = storyStartTimeByEventTitleHash[storyEventTimeHintKey(draft.title)]?.locationLabel.orEmpty()
            // Null when the embedding call returned no vector at this index; a merged event then
            // keeps its stored vector.
            val vec = embeddings.getOrNull(index)

            if (existingIndex >= 0) {
                val existingItem = existing[existingIndex]
                val normalizedExistingTitle = existingItem.title.trim()
                val incomingTitle = draft.title.trim()
                // A new title replaces the stored one only if it is 4 to 28 characters long and at
                // most 8 characters longer. Example: with a 10-char stored title, a 20-char title
                // is refused (20 > 18) while a 15-char title is taken.
                val mergedTitle = when {
                    normalizedExistingTitle.isBlank() -> incomingTitle
                    incomingTitle.isBlank() -> normalizedExistingTitle
                    incomingTitle.length !in 4..28 -> normalizedExistingTitle
                    incomingTitle.length > normalizedExistingTitle.length + 8 -> normalizedExistingTitle
                    else -> incomingTitle
                }

                val normalizedExistingSummary = existingItem.summary.trim()
                val incomingSummary = draft.summary.trim()
                // Summaries that are equal after normalization, or where one contains the other,
                // keep a single text. Otherwise both are joined with "；", cut to 220 characters
                // and stripped of trailing separators.
                val mergedSummary = when {
                    normalizedExistingSummary.isBlank() -> incomingSummary
                    incomingSummary.isBlank() -> normalizedExistingSummary
                    normalizeFactText(normalizedExistingSummary) == normalizeFactText(incomingSummary) -> normalizedExistingSummary
                    normalizedExistingSummary.contains(incomingSummary) -> normalizedExistingSummary
                    incomingSummary.contains(normalizedExistingSummary) -> incomingSummary
                    else -> listOf(normalizedExistingSummary, incomingSummary)
                        .joinToString("；")
                        .take(220)
                        .trimEnd('；', '，', ' ')
                }
                // The location comes from the hint first, then the draft, then the stored event.
                val mergedLocationLabel = locationLabelFromScene.ifBlank { draft.locationLabel.ifBlank { existingItem.locationLabel } }
                val mergedEventType = draft.eventType.ifBlank { existingItem.eventType }
                // Merging never lowers importance.
                val mergedImportance = maxOf(existingItem.importance, draft.importance)

                existingItem.copy(
                    messageNodeId = messageNodeId ?: existingItem.messageNodeId,
                    sourceMessageId = sourceMessageId ?: existingItem.sourceMessageId,
                    title = mergedTitle,
                    summary = mergedSummary,
                    charactersInvolved = jsonInstant.encodeToString(mergedCharacters),
                    locationLabel = mergedLocationLabel,
                    importance = mergedImportance,
                    eventType = mergedEventType,
                    embeddingBlob = vec?.let(::encodeEmbeddingBlob) ?: existingItem.embeddingBlob,
                    embeddingJson = vec?.let { jsonInstant.encodeToString(it) } ?: existingItem.embeddingJson,
                    embeddingModelId = model?.id?.toString() ?: existingItem.embeddingModelId,
                    embeddingDimension = vec?.size ?: existingItem.embeddingDimension,
                    updatedAt = now + index,
                    storyStartTime =
                        storyStartTime
                            .ifBlank { fallbackStoryStartTime.ifBlank { existingItem.storyStartTime } },
                )
            } else {
                StoryEventEntity(
                    id = baseId,
                    conversationId = conversationId.toString(),
                    branchPath = branchPathJson,
                    messageNodeId = messageNodeId,
                    sourceMessageId = sourceMessageId,
                    status = "pending",
                    title = draft.title,
                    summary = draft.summary,
                    charactersInvolved = jsonInstant.encodeToString(draft.charactersInvolved),
                    locationLabel = locationLabelFromScene.ifBlank { draft.locationLabel },
                    importance = draft.importance,
                    eventType = draft.eventType,
                    embeddingBlob = vec?.let(::encodeEmbeddingBlob),
                    embeddingJson = vec?.let { jsonInstant.encodeToString(it) },
                    embeddingModelId = model?.id?.toString(),
                    embeddingDimension = vec?.size,
                    createdAt = baseCreatedAt,
                    updatedAt = now + index,
                    storyStartTime = storyStartTime.ifBlank { fallbackStoryStartTime },
                )
            }
        }
            .filter { entity ->
                val existingEntity = existing.firstOrNull { it.id == entity.id }
                if (existingEntity == null) {
                    return@filter true
                }
                val titleChanged = existingEntity.title.trim() != entity.title.trim()
                val summaryChanged = normalizeFactText(existingEntity.summary) != normalizeFactText(entity.summary)
                val charactersChanged = decodeJsonStringSet(existingEntity.charactersInvolved) != decodeJsonStringSet(entity.charactersInvolved)
                val locationChanged = existingEntity.locationLabel.trim() != entity.locationLabel.trim()
                val importanceChanged = existingEntity.importance != entity.importance
                val eventTypeChanged = existingEntity.eventType.trim() != entity.eventType.trim()
                titleChanged || summaryChanged || charactersChanged || locationChanged || importanceChanged || eventTypeChanged
            }
            .onEach { entity ->
                existing.removeAll { it.id == entity.id }
                existing.add(entity)
            }
            .toList()
        if (entities.isEmpty()) {
            return 0
        }

        // Every changed row is written in one call.
        storyEventRepository.upsertAll(entities)
        // After the write, the vectors are quantized and preloaded for search. Failures are only
        // logged, and the count is returned either way.
        if (embeddings.firstOrNull() != null) {
            runCatching {
                val db = database.openHelper.writableDatabase
                db.vectorScalarQuery(
                    "SELECT vector_quantize('story_event', " +
                        "'embedding_blob', " +
                        "'qtype=TURBO,qbits=4'" +
                        ")"
                )
                db.vectorScalarQuery(
                    "SELECT vector_quantize_preload('story_event', " +
                        "'embedding_blob'" +
                        ")"
                )
            }.onFailure { e ->
                Log.w(TAG, "quantizeStoryEventVectors failed: ${e.message}")
            }
        }
        return entities.size
    }

    /**
     * Stores new candidate preferences inferred from drafts. Drafts of story-state categories,
     * with low confidence, out-of-range lengths, transient wording, no preference signal, or that
     * repeat stored memory are dropped. Returns the number written.
     */
    suspend fun persistUserPreferences(
        conversationId: Uuid,
        branchPath: List<String>,
        sourceMessageId: String?,
        drafts: List<UserPreferenceMemoryDraft>,
    ): Int {
        if (drafts.isEmpty()) return 0
        val now = System.currentTimeMillis()
        val branchPathJson = jsonInstant.encodeToString(branchPath)
        // Active rows plus all rows are combined, so repeats are checked against memories of any
        // status on compatible branches.
        val branchMemories = (
            userPreferenceMemoryRepository
                .listActiveByConversationId(conversationId = conversationId.toString()) +
                userPreferenceMemoryRepository
                    .listByConversationId(conversationId = conversationId.toString())
            ).filter { it.branchPath.isBranchCompatible(branchPath) }

        val validated = drafts.mapNotNull { draft ->
            val summary = draft.summary.trim()
            val evidence = draft.evidence.trim()
            if (summary.isBlank() || evidence.isBlank()) return@mapNotNull null

            // Story-state and writing-goal categories are not stored as user preferences.
            val explicitType = draft.preferenceType.trim()
            // Order matters: "不喜欢" contains "喜欢", so dislikes is tested before likes. Example: a
            // summary containing "不喜欢" becomes dislikes.
            val normalizedType = when {
                "$explicitType $summary".let { text ->
                    listOf(
                        "chapter_goal", "章节目标", "短期目标", "必经点", "剧情目标",
                        "情绪类型", "视角与焦点", "角色状态与基调", "当前状态",
                        "写作指令", "场景状态",
                    ).any { marker -> text.contains(marker, ignoreCase = true) }
                } -> return@mapNotNull null
                "$explicitType $summary".containsAny("不喜欢", "讨厌", "避免", "不要", "雷点") -> "dislikes"
                "$explicitType $summary".containsAny("喜欢", "偏好", "希望", "想看", "满意") -> "likes"
                "$explicitType $summary".containsAny("边界", "禁止", "不能", "不接受") -> "boundary"
                "$explicitType $summary".containsAny("节奏", "快慢", "推进") -> "pacing"
                "$explicitType $summary".containsAny("文风", "描写", "风格", "小说感") -> "style"
                "$explicitType $summary".containsAny("服装", "衣着", "心理", "关系", "细节", "动作", "对话") -> "detail_focus"

                // An explicit type is accepted only when no keyword group matched; any other type
                // drops the draft.
                explicitType in setOf(
                    "likes",
                    "dislikes",
                    "boundary",
                    "pacing",
                    "style",
                    "detail_focus",
                    "preference",
                    "偏好"
                ) -> explicitType

                else -> null
            } ?: return@mapNotNull null

            // Only keep confident drafts with reasonable summary and evidence lengths.
            if (draft.confidence < 0.82f) return@mapNotNull null
            // Example: a confidence of 0.8 fails the check above, and a 5-char summary fails here.
            if (summary.length !in 6..120) return@mapNotNull null
            if (evidence.length !in 4..180) return@mapNotNull null

            val normalizedSummary = summary.normalizeFactText()
            val transientMarkers = listOf(
                "这一轮", "本轮", "当前回复", "这次剧情", "接下来",
                "马上", "立刻"
            )
            // Wording tied to the current turn marks a passing request rather than a lasting
            // preference.
            if (transientMarkers.any { normalizedSummary.contains(it) }) return@mapNotNull null

            val evidenceSignals = listOf(
                "喜欢", "不喜欢", "偏好", "希望", "在意", "重视", "避免", "不要",
                "倾向", "边界", "节奏", "文风", "关系", "角色", "服装", "心理",
                "细节", "选择", "控制"
            )
            // At least one signal word must appear, in either the normalized summary or the
            // evidence.
            val hasSignal = evidenceSignals.any { signal ->
                normalizedSummary.contains(signal) || evidence.contains(signal)
            }
            if (!hasSignal) return@mapNotNull null

            // A draft repeats a stored memory when its normalized text is equal or its token
            // overlap is at least 0.75. Drafts within this call are compared with each other only
            // by normalized summary, below.
            val isDuplicate = branchMemories.any { existing ->
                val existingText = existing.preference.ifBlank { existing.summary }
                existingText.normalizeFactText() == summary.normalizeFactText() ||
                    overlapScore(existingText.tokenize(), summary.tokenize()) >= 0.75
            }
            if (isDuplicate) return@mapNotNull null

            // Inferred preferences are saved as candidates with a low strength of 0.35, not as
            // confirmed memories.
            UserPreferenceMemoryEntity(
                id = Uuid.random().toString(),
                scopeType = "book",
                conversationId = conversationId.toString(),
                branchPath = branchPathJson,
                category = normalizedType,
                preferenceType = normalizedType,
                preference = summary.take(120),
                summary = summary.take(120),
                evidence = evidence.take(180),
                signals = "[]",
                applicability = "当前书本内相似剧情场景",
                sourceMessageId = sourceMessageId,
                strength = 0.35f,
                confidence = draft.confidence.coerceIn(0f, 1f),
                status = "candidate",
                createdAt = now,
                updatedAt = now
            )
        }.distinctBy { it.summary.normalizeFactText() }

        if (validated.isEmpty()) return 0
        userPreferenceMemoryRepository.upsertAll(validated)
        return validated.size
    }

    /**
     * Clears the scan progress for the current branch's key, then deletes the chosen kinds of
     * memory by conversation id rather than by branch.
     */
    suspend fun resetScanProgress(
        conversationId: Uuid,
        conversation: Conversation,
        scopes: Set<StoryMemoryResetScope>,
    ) {
        val progressKey = storyMemoryScanProgressKey(conversationId, conversation.currentBranchPath())
        settingsStore.update {
            it.copy(storyMemoryScanProgress = it.storyMemoryScanProgress.resetStoryMemoryScanProgress(progressKey))
        }
        val convId = conversationId.toString()
        if (StoryMemoryResetScope.RELATIONSHIPS in scopes) relationshipFactRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.EVENTS in scopes) storyEventRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.SCENES in scopes) sceneStateRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.CHAPTER_INTENTS in scopes) chapterIntentRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.USER_PROFILES in scopes) userPreferenceMemoryRepository.deleteAllByConversationId(convId)
    }

    /**
     * Uses the assistant's chat model id, or the settings' id when the assistant has none, then
     * falls back to the current chat model. Returns null when no model or provider is found.
     */
    suspend fun resolveBackgroundModel(assistant: Assistant): Triple<Settings, Model, ProviderSetting>? {
        val settings = settingsStore.settingsFlow.first()
        val model = settings.findModelById(assistant.chatModelId ?: settings.chatModelId, null)
            ?: settings.getCurrentChatModel()
            ?: return null
        val provider = model.findProvider(settings.providers, true) ?: return null
        return Triple(settings, model, provider)
    }

    /**
     * Searches stored event vectors with the query embedding, then resolves the hits to events,
     * keeps them in hit order, filters them by branch and takes at most 12.
     */
    suspend fun runVectorEventSearch(
        query: String,
        queryEmbedding: List<Float>,
        currentBranchId: List<String>,
    ): List<StoryEventEntity> {
        // A failed encode or vector search yields no results instead of failing the caller
        val hits: List<StoryEventVectorHit> = try {
            val blob = encodeEmbeddingBlob(queryEmbedding)
            storyEventRepository.runVectorSearch(query, blob)
        } catch (e: Throwable) {
            Log.w("StoryMemoryUpdate", "runVectorEventSearch failed: ${e.message}")
            return emptyList()
        }
        if (hits.isEmpty()) return emptyList()
        // Hits whose row is no longer stored are dropped.
        val entitiesById = storyEventRepository.listByIds(hits.map { it.id }).associateBy { it.id }
        return hits.mapNotNull { entitiesById[it.id] }
            .filter { isBranchCompatible(it.branchPath, currentBranchId) }
            .take(12)
    }

    /**
     * The existing events shown in an extraction prompt: branch events ordered by token overlap
     * with the source text, then importance, then recency, at most 12.
     */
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

    /**
     * Chooses the events for the next request: a vector search over the text of the last four
     * non-system messages, else a local ranking. With no recent text, the first 12 branch events
     * are returned in repository order.
     */
    suspend fun selectRelevantEvents(
        conversation: Conversation,
        branch: ArrayList<String>
    ): List<StoryEventEntity> {
        val branchEvents = storyEventRepository.listByConversationId(conversation.id.toString())
            .filter { isBranchCompatible(it.branchPath, branch) }

        if (branchEvents.isEmpty()) return emptyList()

        val recentText = buildString {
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
            return branchEvents.take(12)
        }

        val queryTokens = tokenize(recentText)
        val settings = settingsStore.settingsFlow.first()
        // One embedding for the recent text; null when there is no embedding model or the call
        // fails.
        val queryVector = generateEmbeddingsIfPossible(settings, listOf(recentText)).firstOrNull()

        val vectorEvents = if (queryVector != null) {
            runVectorEventSearch(conversation.id.toString(), queryVector, branch)
        } else {
            emptyList()
        }
        // Vector hits are returned as they are, without merging in the local ranking.
        if (vectorEvents.isNotEmpty()) return vectorEvents

        // No vector hits: rank the branch events locally instead
        return branchEvents
            .sortedWith(tokenOverlapOrderDescending(queryVector, queryTokens))
            .take(12)
    }

    /**
     * Returns an empty list for no texts, no embedding model, no provider or a failed call;
     * callers treat an empty list as having no vectors.
     */
    suspend fun generateEmbeddingsIfPossible(
        settings: Settings,
        texts: List<String>,
    ): List<List<Float>> {
        if (texts.isEmpty()) return emptyList()
        val model = settings.resolveEmbeddingModel() ?: return emptyList()
        val provider = model.findProvider(settings.providers, true) ?: return emptyList()
        val providerHandler = providerManager.getProviderByType(provider)
        return runCatching {
            providerHandler.generateEmbedding(
                providerSetting = provider,
                params = EmbeddingGenerationParams(
                    model = model,
                    input = texts,
                    customHeaders = model.customHeaders,
                    customBody = model.customBodies,
                ),
            ).embeddings
        }.getOrElse { throwable ->
            Log.w(TAG, "generateEmbeddingsIfPossible failed: ${throwable.message}")
            emptyList()
        }
    }

    // Latest story time among the branch's events, falling back to the story epoch and then the current story time.
    private suspend fun initialTimelineCursor(
        conversationId: Uuid,
        conversation: Conversation,
        branchPath: List<String>,
    ): String {
        val events = storyEventRepository.listByConversationId(conversationId.toString())
        return events
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .map { normalizeStoryTimeText(it.storyStartTime) }
            .filter { it.isNotBlank() }
            .maxOrNull()
            ?: normalizeStoryTimeText(conversation.storyEpoch).ifBlank {
                normalizeStoryTimeText(conversation.currentStoryTime)
            }
    }

    /**
     * Asks for the times and locations of inputEvents within one chunk, waiting at most 45
     * seconds. Returns the reply with times normalized, text trimmed and confidences clamped to
     * 0..1. Returns null when there are no events, on timeout, or for a blank or undecodable
     * reply.
     */
    private suspend fun maintainScanChunkTimeline(
        provider: Provider<ProviderSetting>,
        providerSetting: ProviderSetting,
        model: Model,
        conversation: Conversation,
        chunk: StoryMemoryScanChunk,
        inputEvents: List<TimelineMaintenanceInputEvent>,
        previousStoryTime: String,
        previousLocation: String,
    ): TimelineMaintenanceResult? {
        if (inputEvents.isEmpty()) return null
        // Each line gives only the id and title; the chunk text below supplies the context.
        val inputEventLines = inputEvents.joinToString("\n") { "- eventId=${it.id} | title=${it.title}" }
        // Blank values are shown as placeholders so that every section of the prompt has content.
        val storyEpoch = conversation.storyEpoch.ifBlank { "(unset)" }
        val currentStoryTime = conversation.currentStoryTime.ifBlank { "(unset)" }
        val scanTime = previousStoryTime.ifBlank { "(unknown)" }
        val location = previousLocation.ifBlank { "(unknown)" }
        // The prompt fixes the reply shape with a sample object, requires every eventId to be
        // returned unchanged, forbids new events, and puts the source chunk last.
        val prompt = """
            你是文字冒险的时间线维护 Agent。
            你的任务不是提取新事件，而是给已经提取出的事件分配故事时间和地点。

            返回严格 JSON，不要 markdown，不要解释：
            {
              "chunkStartTime": "1997-12-24T19:00",
              "chunkEndTime": "1997-12-24T20:30",
              "currentLocation": "马尔福庄园书房",
              "events": [
                {
                  "eventId": "必须原样复制 INPUT EVENTS 中的 eventId",
                  "title": "事件标题，必须对应输入事件标题",
                  "storyStartTime": "1997-12-24T19:40",
                  "locationLabel": "地点",
                  "confidence": 0.8,
                  "reasoning": "简短理由"
                }
              ],
              "notes": "本段时间线说明"
            }

            规则：
            - 只给 INPUT EVENTS 中已有的事件分配时间，不要新增事件。
            - events 数组必须覆盖每一个 INPUT EVENTS；eventId 必须原样返回，不要改写。
            - storyStartTime 是故事世界内部时间，不是用户真实时间。
            - 如果原文有明确时间，如“三天后清晨”“圣诞夜八点”，必须优先使用明确时间。
            - 如果只有相对顺序，以 previousStoryTime 为基准顺推；不要因为文本很长就夸大时间流逝。
            - 如果无法精确判断某个事件的绝对时间，也要给出保守可排序时间：优先沿用 previousStoryTime 或相邻事件时间，并在 reasoning 中说明不精确。
            - 不要把整段历史粗暴盖成当前故事时间。
            - 时间格式优先使用 ISO 风格，如 1997-12-24T19:40；用户原始模糊时间无法精确时可保留简短自然语言。
            - chunkEndTime 应是本段结束后的故事时间；无法判断则留空。
            - locationLabel/currentLocation 应使用剧情中实际地点；无法判断则沿用 previousLocation。

            STORY EPOCH:
            $storyEpoch

            CURRENT BOOK TIME:
            $currentStoryTime

            PREVIOUS SCAN TIME:
            $scanTime

            PREVIOUS LOCATION:
            $location

            INPUT EVENTS:
            $inputEventLines

            SOURCE CONVERSATION CHUNK:
            ${chunk.text}
        """.trimIndent()
        val response = withTimeoutOrNull(45_000L) {
            provider.generateText(
                providerSetting = providerSetting,
                messages = listOf(UIMessage.user(prompt)),
                params = TextGenerationParams(model = model),
            )
        } ?: return null
        val text = response.choices.firstOrNull()?.message?.toText()?.trim() ?: ""
        if (text.isBlank()) return null
        return runCatching {
            val parsed = jsonInstant.decodeFromString(
                TimelineMaintenanceResult.serializer(),
                extractJsonObject(text),
            )
            parsed.copy(
                chunkStartTime = normalizeStoryTimeText(parsed.chunkStartTime),
                chunkEndTime = normalizeStoryTimeText(parsed.chunkEndTime),
                currentLocation = parsed.currentLocation.trim(),
                events = parsed.events.map { hint ->
                    hint.copy(
                        eventId = hint.eventId.trim(),
                        title = hint.title.trim(),
                        storyStartTime = normalizeStoryTimeText(hint.storyStartTime),
                        locationLabel = hint.locationLabel.trim(),
                        confidence = hint.confidence.coerceIn(0f, 1f),
                        reasoning = hint.reasoning.trim(),
                    )
                },
                notes = parsed.notes.trim(),
            )
        }.onFailure { throwable ->
            Log.w(TAG, "timeline maintenance parse failed for chunk ${chunk.id}", throwable)
        }.getOrNull()
    }
}

// Maps the relation type and summary to a fixed category by keyword, falling back to the given type.
internal fun normalizeRelationshipType(
    relationType: String,
    summary: String,
): String {
    val normalizedRelationType = relationType.trim()
    val relationHint = listOf(normalizedRelationType, summary.trim())
        .joinToString(" ")

    // The first group that matches wins, in this order; a hint that mentions both "敌人" and "朋友"
    // becomes "敌对".
    return when {
        containsAny(relationHint, "敌对", "仇视", "对立", "冲突", "敌人") -> "敌对"
        containsAny(relationHint, "警惕", "戒备", "防备", "试探") -> "警惕"
        containsAny(relationHint, "合作", "同盟", "盟友", "同伴", "伙伴") -> "合作"
        containsAny(relationHint, "朋友", "友谊", "信任", "亲近") -> "友好"
        containsAny(relationHint, "暧昧", "爱慕", "恋人", "亲密", "欲望") -> "亲密"
        containsAny(relationHint, "家人", "亲属", "兄妹", "母女", "父子") -> "亲属"
        containsAny(relationHint, "师生", "老师", "学生", "导师") -> "师生"
        containsAny(relationHint, "服从", "支配", "控制", "命令") -> "支配"
        // A blank type that matches no group becomes "未分类"; a non-blank one is kept, cut to 12
        // characters.
        normalizedRelationType.isBlank() -> "未分类"
        else -> normalizedRelationType.take(12)
    }
}

private sealed class StoryMemoryUpdateResult {
    data class Applied(
        val upsertedGlobalCharacters: Int,
        val upsertedProjectRules: Int,
        val upsertedProjectSummaries: Int,
        val upsertedEvents: Int,
        val upsertedRelationships: Int,
        val upsertedGlobalRelationships: Int,
        val upsertedGlobalEvents: Int,
        val upsertedChapterIntents: Int,
        val upsertedUserProfiles: Int,
        val roleCardGenerated: Boolean,
    ) : StoryMemoryUpdateResult()

    data object Skipped : StoryMemoryUpdateResult()
    data class Failed(val reason: String? = null) : StoryMemoryUpdateResult()
}

/** The message ids of the conversation's current branch, in order. */
fun currentBranchPath(conversation: Conversation): List<String> =
    conversation.currentMessages.map { it.id.toString() }

/** [currentBranchPath] called as an extension. */
@JvmName("currentBranchPathOf")
fun Conversation.currentBranchPath(): List<String> = currentBranchPath(this)

/**
 * Whether memory stored on the branch [storedBranchPath] (a JSON list of message ids) belongs to
 * the branch [branchPath]: the stored list is a prefix of it. "[]" and text that is no JSON list
 * belong to every branch.
 */
fun isBranchCompatible(storedBranchPath: String, branchPath: List<String>): Boolean {
    val stored = runCatching {
        jsonInstant.decodeFromString(ListSerializer(String.serializer()), storedBranchPath)
    }.getOrNull() ?: return true
    // Example: stored ["a","b"] fits branch ["a","b","c"] but not ["a","c"], and a stored path
    // longer than the branch never fits.
    return stored.size <= branchPath.size && branchPath.subList(0, stored.size) == stored
}

/** [isBranchCompatible] called as an extension. */
@JvmName("isBranchCompatibleWith")
fun String.isBranchCompatible(branchPath: List<String>): Boolean = isBranchCompatible(this, branchPath)

/** [text] lower-cased without whitespace, punctuation or symbols, for comparing facts. */
fun normalizeFactText(text: String): String =
    text.lowercase(Locale.ROOT).replace(Regex("[\\s\\p{P}\\p{S}]+"), "")

/** [normalizeFactText] called as an extension. */
@JvmName("normalizeFactTextOf")
fun String.normalizeFactText(): String = normalizeFactText(this)

/** The key under which scenes at the same place meet: the location without notes in brackets. */
fun normalizeSceneLocationKey(location: String): String =
    normalizeFactText(location.replace(Regex("[（(][^）)]*[）)]"), ""))

/** [normalizeSceneLocationKey] called as an extension. */
@JvmName("normalizeSceneLocationKeyOf")
fun String.normalizeSceneLocationKey(): String = normalizeSceneLocationKey(this)

/** The trimmed, non-blank strings of a JSON list; empty for text that is no JSON list. */
fun decodeJsonStringSet(json: String): Set<String> =
    runCatching { jsonInstant.decodeFromString(ListSerializer(String.serializer()), json) }
        .getOrDefault(emptyList())
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .toSet()

/** [decodeJsonStringSet] called as an extension. */
@JvmName("decodeJsonStringSetOf")
fun String.decodeJsonStringSet(): Set<String> = decodeJsonStringSet(this)

/** Whether [text] contains any of [keywords]. */
fun containsAny(text: String, vararg keywords: String): Boolean = keywords.any { text.contains(it) }

/** [containsAny] called as an extension (its body can't call that by name: the call would pick this one). */
@JvmName("containsAnyOf")
fun String.containsAny(vararg keywords: String): Boolean = keywords.any { contains(it) }

/**
 * The first '{' through the last '}' of [raw], which drops prose or code fences around a JSON
 * object; [raw] itself when there is no such pair, so that the decoder reports the error.
 */
fun extractJsonObject(raw: String): String {
    val start = raw.indexOf('{')
    val end = raw.lastIndexOf('}')
    // Nested objects survive, because the cut runs to the last '}'. Two separate objects come back
    // together with the text between them, which then fails to decode.
    return if (start != -1 && end > start) raw.substring(start, end + 1) else raw
}

/** A story time trimmed, with a date and clock time joined ISO style: "1997-12-24 19:40" gives "1997-12-24T19:40". */
fun normalizeStoryTimeText(text: String): String =
    text.trim().replace(Regex("^(\\d{4}-\\d{1,2}-\\d{1,2})\\s+(\\d{1,2}:\\d{2})"), "$1T$2")

/** [normalizeStoryTimeText] called as an extension. */
@JvmName("normalizeStoryTimeTextOf")
fun String.normalizeStoryTimeText(): String = normalizeStoryTimeText(this)

/** An embedding as the vector extension stores it: 32-bit floats, little-endian. */
fun encodeEmbeddingBlob(vector: List<Float>): ByteArray {
    // Four bytes per float: three floats give a 12-byte array.
    val buffer = ByteBuffer.allocate(vector.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    vector.forEach { buffer.putFloat(it) }
    return buffer.array()
}

/** Runs [sql], a query of one value such as a vector-extension call; returns that value. */
fun SupportSQLiteDatabase.vectorScalarQuery(sql: String): String? =
    query(sql).use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }

/** The key under which two events count as one: the normalized title, else the summary. */
fun eventDedupeKey(title: String, summary: String): String =
    normalizeFactText(title).ifBlank { normalizeFactText(summary) }

/** The key that matches a timeline hint to an event by title. */
fun storyEventTimeHintKey(title: String): String = normalizeFactText(title)

/**
 * The stored items (a JSON list) followed by the new [items], trimmed, without blanks or repeats,
 * the newest [maxItems] of them.
 */
fun mergeChapterIntentItems(stored: String?, items: List<String>, maxItems: Int): List<String> =
    (stored?.let(::decodeJsonStringSet).orEmpty() + items)
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinctBy(::normalizeFactText)
        .takeLast(maxItems)

/**
 * A relationship summary on one line without a leading "[targetName]：" label; blank when it says
 * no more than the target's name.
 */
fun normalizeRelationshipFactSummary(targetName: String, summary: String): String {
    val text = summary.trim().replace(Regex("\\s+"), " ")
    val target = targetName.trim()
    // With a blank target there is no label to remove, so the text is only cut to 200 characters.
    if (target.isBlank()) return text.take(200)
    // Example: with target "B", the summary "B： wary of A" becomes "wary of A", and a summary of
    // just "B" becomes blank.
    val withoutLabel = text.replace(Regex("^" + Regex.escape(target) + "\\s*[：:，,\\-—]+\\s*"), "")
    return if (withoutLabel == target) "" else withoutLabel.take(200)
}

/**
 * The key of a pair's current relationship: subject and target by canonical name. The type is not
 * part of it, so a fact of another type replaces the pair's current one.
 */
@Suppress("UNUSED_PARAMETER")
fun relationshipFactCurrentKey(subjectName: String, targetName: String, relationType: String): String {
    // "·" is removed after canonicalization and the name is lower-cased with the root locale, so
    // spellings with and without the separator share one key.
    fun key(name: String) = canonicalCharacterName(name).replace("·", "").lowercase(Locale.ROOT)
    return "${key(subjectName)}->${key(targetName)}"
}

/** The key of a conversation's stored scan progress, by the branch's first message. */
fun storyMemoryScanProgressKey(conversationId: Uuid, branchPath: List<String>): String =
    "$conversationId:${branchPath.firstOrNull().orEmpty()}"

/**
 * The non-system messages of the current branch that have text, as (message id, "ROLE: text")
 * pairs, in order.
 */
fun buildStoryMemorySourceMessages(conversation: Conversation): List<Pair<String, String>> =
    conversation.currentMessages
        .filter { it.role != MessageRole.SYSTEM }
        .mapNotNull { message ->
            val text = message.summaryAsText().trim()
            if (text.isBlank()) null else message.id.toString() to "${message.role.name}: $text"
        }

/**
 * The current branch cut into scan chunks, from the start: up to 12 messages and 8000 characters
 * each (a longer message is cut to 8000). A chunk is named by its first and last message, so the
 * chunks of an unchanged start keep their ids as the conversation grows.
 */
fun buildConversationTextChunks(conversation: Conversation): List<StoryMemoryScanChunk> {
    val chunks = mutableListOf<StoryMemoryScanChunk>()
    var current = mutableListOf<Pair<String, String>>()
    var length = 0
    // Emits the collected messages as a chunk and resets the collection; it does nothing when the
    // collection is empty.
    fun close() {
        if (current.isEmpty()) return
        chunks += StoryMemoryScanChunk(
            id = "chunk:${current.first().first}:${current.last().first}",
            sourceNodeId = current.last().first,
            messageCount = current.size,
            text = current.joinToString("\n\n") { it.second },
        )
        current = mutableListOf()
        length = 0
    }
    buildStoryMemorySourceMessages(conversation).forEach { (messageId, line) ->
        val text = line.take(8000)
        // A chunk closes before adding a line when it already holds 12 messages or the line would
        // pass 8000 characters. Example: 7000 used plus a 1500-char line gives 8502, so the line
        // starts a new chunk.
        if (current.size >= 12 || (current.isNotEmpty() && length + text.length + 2 > 8000)) close()
        current += messageId to text
        length += text.length + 2
    }
    close()
    return chunks
}

/**
 * Whether the completed chunk ids are still the start of these chunks: each is one of them, and
 * no chunk that is not done comes before one that is.
 */
fun List<StoryMemoryScanChunk>.isChronologicalProgressPrefix(completedChunkIds: Set<String>): Boolean {
    // Any id not found among the chunks, for example after earlier messages changed, invalidates
    // the stored progress.
    if (!completedChunkIds.all { id -> any { it.id == id } }) return false
    // Example: done flags [T,T,F] leave [F] after dropWhile, so the check passes; [T,F,T] leave
    // [F,T], so it fails.
    return map { it.id in completedChunkIds }.dropWhile { it }.none { it }
}

/** The messages of all these chunks. */
fun List<StoryMemoryScanChunk>.messageCount(): Int = sumOf { it.messageCount }

/** An extracted event as the timeline pass takes it, under [id]. */
internal fun StoryEventDraft.toTimelineMaintenanceInputEvent(id: String): TimelineMaintenanceInputEvent =
    TimelineMaintenanceInputEvent(id = id, title = title.trim(), summary = summary.trim(), locationLabel = locationLabel.trim())

/** Events by how many of [queryTokens] their title and summary share, then importance, then newest. */
fun tokenOverlapOrder(queryTokens: LinkedHashSet<String>): Comparator<StoryEventEntity> =
    compareByDescending<StoryEventEntity> { overlapScore(queryTokens, tokenize("${it.title}\n${it.summary}")) }
        .thenByDescending { it.importance }
        .thenByDescending { it.updatedAt }

/**
 * Events by the cosine of their stored embedding to [queryVector] (0 without one), then as
 * [tokenOverlapOrder]: the local ranking when the vector search gives nothing.
 */
fun tokenOverlapOrderDescending(queryVector: List<Float>?, queryTokens: LinkedHashSet<String>): Comparator<StoryEventEntity> =
    compareByDescending<StoryEventEntity> { cosineToEmbedding(queryVector, it.embeddingJson) }
        .then(tokenOverlapOrder(queryTokens))

/** The cosine similarity of [vector] to a JSON-stored embedding; 0 when either is missing or they differ in size. */
private fun cosineToEmbedding(vector: List<Float>?, embeddingJson: String?): Double {
    if (vector == null || embeddingJson == null) return 0.0
    val other = runCatching { jsonInstant.decodeFromString(ListSerializer(Float.serializer()), embeddingJson) }
        .getOrNull() ?: return 0.0
    // Vectors of different sizes, for example from another embedding model, score 0 instead of
    // being compared.
    if (other.size != vector.size || other.isEmpty()) return 0.0
    var dot = 0.0
    var a = 0.0
    var b = 0.0
    vector.indices.forEach { i ->
        dot += vector[i] * other[i]
        a += vector[i] * vector[i]
        b += other[i] * other[i]
    }
    // A zero vector scores 0, which avoids dividing by zero.
    return if (a == 0.0 || b == 0.0) 0.0 else dot / (sqrt(a) * sqrt(b))
}

/** A stored event as the memory prompt lists it; a blank time or location shows a placeholder. */
private fun storyEventPromptText(event: StoryEventEntity): String = buildString {
    // The blank-time placeholder tells the model which stored events have no story time yet.
    append("EVENT:\n")
    append("title: ${event.title}\n")
    append("summary: ${event.summary}\n")
    append("currentStoryTime: ${event.storyStartTime.ifBlank { "(unmarked)" }}\n")
    append("currentLocation: ${event.locationLabel.ifBlank { "(unknown)" }}\n")
}.trim()

/**
 * The request that asks the background model for the story memory of [transcript], given what is
 * already stored. The reply shape is a JSON skeleton of empty values (no scene), so a reply that
 * only repeats the prompt stores nothing.
 */
fun buildStoryMemoryPrompt(
    transcript: String,
    characterCards: List<CharacterCard>,
    chapterIntent: ChapterIntentEntity?,
    relationshipFacts: List<RelationshipFactEntity>,
    events: List<StoryEventEntity>,
    preferences: List<UserPreferenceMemoryEntity>,
): String {
    // Only enabled cards with a name are listed, each with its aliases and a description compacted
    // to a 120 limit.
    val cards = characterCards.filter { it.enabled && it.name.isNotBlank() }.joinToString("\n") { card ->
        val aliases = card.aliases.filter { it.isNotBlank() }.joinToString("、")
        "- ${card.name}" + (if (aliases.isBlank()) "" else "（别名：$aliases）") +
            card.description.takeIf { it.isNotBlank() }?.let { "：${compactLocalWritingText(120, it)}" }.orEmpty()
    }.ifBlank { "(none)" }
    // The intent's JSON lists are shown as "；"-joined items.
    val intent = chapterIntent?.let {
        listOf(
            "shortGoal: ${it.shortGoal}",
            "requiredBeats: ${decodeJsonStringSet(it.requiredBeats).joinToString("；")}",
            "blockedDecisions: ${decodeJsonStringSet(it.blockedDecisions).joinToString("；")}",
            "pacingState: ${it.pacingState}",
            "openQuestions: ${decodeJsonStringSet(it.openQuestions).joinToString("；")}",
        ).joinToString("\n")
    } ?: "(none)"
    val facts = relationshipFacts.joinToString("\n") {
        "- ${it.subjectName} -> ${it.targetName}（${it.relationType}）：${it.summary}"
    }.ifBlank { "(none)" }
    val eventText = events.joinToString("\n\n", transform = ::storyEventPromptText).ifBlank { "(none)" }
    val preferenceText = preferences.joinToString("\n") {
        "- ${it.category.ifBlank { it.preferenceType }}：${it.preference.ifBlank { it.summary }}"
    }.ifBlank { "(none)" }
    // The existing memory comes before the transcript, and the rules ask for changes only, so
    // stored items are not sent back.
    return """
你是文字冒险的故事记忆整理 Agent。
阅读 CONVERSATION，把需要长期记住的剧情写成记忆：章节意图、当前场景、人物关系、剧情事件和用户偏好。

返回严格 JSON，不要 markdown，不要解释。没有新内容的字段保持下面的空值：
{
  "chapterIntent": {"shortGoal": "", "requiredBeats": [], "blockedDecisions": [], "pacingState": "", "openQuestions": [], "confidence": 0.5},
  "sceneState": null,
  "relationshipFacts": [],
  "storyEvents": [],
  "userPreferences": []
}

字段：
- chapterIntent：本章短期目标 shortGoal、必经剧情点 requiredBeats、暂不能做的决定 blockedDecisions、节奏 pacingState、悬而未决的问题 openQuestions、置信度 confidence。
- sceneState：场景有变化时写成对象，含 timeLabel、locationLabel、situationSummary、presentCharacterNames（数组）、physicalStateSummary；没有变化保持 null。
- relationshipFacts：每项含 subjectName、targetName、relationType、summary、confidence。
- storyEvents：每项含 title（4 到 28 字）、summary、charactersInvolved（数组）、locationLabel、importance（1 到 5）、eventType。
- userPreferences：只写用户本人明确表现出的长期偏好，每项含 preferenceType、summary、evidence（原文依据）、confidence。

规则：
- 只写 CONVERSATION 中真实发生或明确说出的内容，不要编造。
- EXISTING 各节已有的记忆不要重复；有变化时写变化后的内容。
- 人物使用 CHARACTER CARDS 中的名字。

CHARACTER CARDS:
$cards

EXISTING CHAPTER INTENT:
$intent

EXISTING RELATIONSHIP FACTS:
$facts

EXISTING EVENTS:
$eventText

EXISTING USER PREFERENCES:
$preferenceText

CONVERSATION:
$transcript
""".trim()
}
