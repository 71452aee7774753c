/*
 * Turns every conversation and all story-memory tables into one display state for the story-memory
 * workbench, and passes the screen's actions on to the chat service, the memory repositories and
 * the conversation DAO. In init, ten source flows are merged through nested combine calls, and
 * each emission rebuilds the whole state from scratch. During that rebuild, each conversation's
 * message history is decoded into node positions, and memory entities become UI items with titles,
 * percent and time labels, and a fixed sort order. Edits to a conversation go through
 * updateConversation, which applies the same transform first to the live session and then to the
 * stored row. Pending items carry a type string that decides which repository approves or rejects
 * them.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import me.quanebex.rikkahub.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.data.repository.BookChapterRepository
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.StoryMemoryResetScope
import me.quanebex.rikkahub.service.normalizeStoryTimeText
import me.quanebex.rikkahub.service.scanStoryMemory
import me.quanebex.rikkahub.utils.jsonInstant
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.uuid.Uuid

/**
 * Apart from its private formatter and JSON instance, the only state the view model keeps is
 * _state; the screen reads it through state, and the combine pipeline started in init writes to
 * it.
 */
class StoryMemoryWorkbenchVM(
    private val conversationDAO: ConversationDAO,
    val chatService: ChatService,
    private val sceneStateRepository: SceneStateRepository,
    private val relationshipFactRepository: RelationshipFactRepository,
    private val storyEventRepository: StoryEventRepository,
    private val chapterIntentRepository: ChapterIntentRepository,
    private val bookChapterRepository: BookChapterRepository,
    private val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
) : ViewModel() {
    /**
     * A single JSON instance decodes message node lists, card lists, branch paths and the
     * string-list columns that parseStringList reads.
     */
    private val json = jsonInstant
    /**
     * The pattern has no year, so a time is shown as, for example, "03-07 14:05"; toUiTimeLabel
     * applies it in the device's time zone.
     */
    private val formatter = DateTimeFormatter.ofPattern("MM-dd HH:mm")
    /**
     * The initial value shows an empty, loading workbench until the combine in init first emits;
     * characterCardsEnabled starts as true, the same fallback used when there is no conversation.
     */
    private val _state = MutableStateFlow(
        StoryMemoryWorkbenchState(
            isLoading = true,
            conversations = emptyList(),
            sceneItems = emptyList(),
            relationshipItems = emptyList(),
            storyEvents = emptyList(),
            chapters = emptyList(),
            chapterIntents = emptyList(),
            userPreferences = emptyList(),
            pendingItems = emptyList(),
            characterCards = emptyList(),
            characterCardsEnabled = true,
            characterCardsEnabledByConversation = emptyMap(),
            storyEpoch = "",
            currentStoryTime = "",
            currentLocation = "",
        )
    )

    val state: StateFlow<StoryMemoryWorkbenchState> = _state.asStateFlow()

    init {
        // The collection runs in viewModelScope, so it lasts as long as the view model; combine
        // emits only after every source has produced a value, so isLoading stays true until all
        // ten flows have emitted.
        viewModelScope.launch {
            // The typed combine overloads take at most five flows, so the sources are grouped into
            // Pairs and a PendingStoryMemoryEntities before they reach this five-argument combine.
            combine(
                combine(conversationDAO.getAll(), sceneStateRepository.observeAll()) { conversations, scenes ->
                    conversations to scenes
                },
                combine(relationshipFactRepository.observeAll(), storyEventRepository.observeAll()) { relationships, events ->
                    relationships to events
                },
                combine(chapterIntentRepository.observeAll(), userPreferenceMemoryRepository.observeAll()) { intents, preferences ->
                    intents to preferences
                },
                bookChapterRepository.observeAll(),
                combine(
                    relationshipFactRepository.observePending(),
                    storyEventRepository.observePending(),
                    sceneStateRepository.observePending(),
                ) { relationships, events, scenes ->
                    PendingStoryMemoryEntities(relationships, events, scenes)
                },
            ) { conversationsAndScenes, relationshipsAndEvents, intentsAndPreferences, bookChapters, pending ->
                val (conversationEntities, sceneEntities) = conversationsAndScenes
                val (relationshipEntities, eventEntities) = relationshipsAndEvents
                val (intentEntities, preferenceEntities) = intentsAndPreferences
                // This is the fallback title for any item whose conversation id is not in the
                // DAO's list; the escaped text is used exactly as written.
                val unknownConversation = "\u672a\u77e5\u5bf9\u8bdd"

                // Maps conversation id to its display summary, which every item below uses for its
                // title; a blank title is replaced by the fallback text, and if an id appears
                // twice, the later entry wins.
                val conversationById = conversationEntities.associate { conversation ->
                    conversation.id to StoryMemoryConversationSummary(
                        id = conversation.id,
                        title = conversation.title.ifBlank { "\u672a\u547d\u540d\u5bf9\u8bdd" },
                        updatedAtLabel = toUiTimeLabel(conversation.updateAt),
                    )
                }
                // The raw update time in milliseconds is kept apart from the formatted label so
                // that scenes can be sorted by number rather than by label text.
                val conversationUpdatedAt = conversationEntities.associate { it.id to it.updateAt }
                // Position of each node / message id within the conversation's message history
                val historyOrderByConversationAndNode = conversationEntities.associate { conversation ->
                    conversation.id to runCatching {
                        // If a conversation's nodes JSON cannot be decoded, an empty list is used,
                        // so none of its items get a position and they sort after those that do.
                        json.decodeFromString(ListSerializer(MessageNode.serializer()), conversation.nodes)
                    }
                        .getOrDefault(emptyList())
                        .flatMapIndexed { index, node ->
                            buildList {
                                // The node id, its current message id and every message id all map
                                // to the node's index; for example, a node at index 3 with
                                // messages a and b yields a→3 and b→3.
                                add(node.id.toString() to index)
                                // runCatching guards the currentMessage access, so if it throws,
                                // only that one entry is skipped instead of the whole
                                // conversation.
                                runCatching { node.currentMessage.id.toString() }.getOrNull()?.let { add(it to index) }
                                node.messages.forEach { message -> add(message.id.toString() to index) }
                            }
                        }
                        .toMap()
                }
                // The conversation list is ordered by display title, with fallback titles
                // included, not by update time.
                val conversations = conversationById.values.sortedBy { it.title }

                // Scenes are sorted by conversation update time (newest first), then by history
                // position (earliest first, with unplaced scenes at Int.MAX_VALUE last), then by
                // updatedAtLabel text, descending.
                val scenes = sceneEntities.map { scene ->
                    val title = conversationById[scene.conversationId]?.title ?: unknownConversation
                    val historyOrderByNodeId = historyOrderByConversationAndNode[scene.conversationId].orEmpty()
                    StoryMemorySceneItem(
                        id = scene.id,
                        conversationId = scene.conversationId,
                        conversationTitle = title,
                        timeLabel = scene.timeLabel,
                        locationLabel = scene.locationLabel,
                        situationSummary = scene.situationSummary,
                        presentCharacterNames = parseStringList(scene.presentCharacterNames),
                        physicalStateSummary = scene.physicalStateSummary,
                        branchPath = scene.branchPath,
                        historyOrder = historyOrderForBranch(scene.branchPath, historyOrderByNodeId),
                        updatedAtLabel = toUiTimeLabel(scene.updatedAt),
                    )
                }.sortedWith(
                    compareByDescending<StoryMemorySceneItem> { conversationUpdatedAt[it.conversationId] ?: 0L }
                        .thenBy { it.historyOrder }
                        .thenByDescending { it.updatedAtLabel },
                )
                // Relationships keep the order the repository emits them in. The confidence label
                // truncates, so 0.876 is shown as "87%".
                val relationships = relationshipEntities.map { fact ->
                    StoryMemoryRelationshipItem(
                        id = fact.id,
                        conversationId = fact.conversationId,
                        conversationTitle = conversationById[fact.conversationId]?.title ?: unknownConversation,
                        subjectName = fact.subjectName,
                        targetName = fact.targetName,
                        relationType = fact.relationType,
                        summary = fact.summary,
                        isCurrent = fact.isCurrent,
                        confidenceLabel = "${(fact.confidence * 100).toInt()}%",
                        updatedAtLabel = toUiTimeLabel(fact.updatedAt),
                    )
                }
                // Events are ordered by conversation title, then history position, then importance
                // (highest first), then title.
                val events = eventEntities.map { event ->
                    val historyOrderByNodeId = historyOrderByConversationAndNode[event.conversationId].orEmpty()
                    StoryMemoryEventItem(
                        id = event.id,
                        conversationId = event.conversationId,
                        conversationTitle = conversationById[event.conversationId]?.title ?: unknownConversation,
                        title = event.title,
                        summary = event.summary,
                        charactersInvolved = parseStringList(event.charactersInvolved),
                        locationLabel = event.locationLabel,
                        importance = event.importance,
                        eventType = event.eventType,
                        storyStartTime = event.storyStartTime,
                        branchPath = event.branchPath,
                        historyOrder = historyOrderByNodeId[event.messageNodeId]
                            ?: historyOrderForBranch(event.branchPath, historyOrderByNodeId),
                        createdAtLabel = toUiTimeLabel(event.createdAt),
                    )
                }.sortedWith(
                    compareBy<StoryMemoryEventItem> { it.conversationTitle }
                        .thenBy { it.historyOrder }
                        .thenByDescending { it.importance }
                        .thenBy { it.title },
                )
                // Chapters use their own fallback title for a missing conversation and are ordered
                // by conversation title, then chapter index.
                val chapters = bookChapters.map { chapter ->
                    BookChapterItem(
                        id = chapter.id,
                        conversationId = chapter.conversationId,
                        conversationTitle = conversationById[chapter.conversationId]?.title ?: "\u672a\u77e5\u4e66\u672c",
                        chapterIndex = chapter.chapterIndex,
                        title = chapter.title,
                        summary = chapter.summary,
                        goal = chapter.goal,
                        status = chapter.status,
                        statusLabel = when (chapter.status) {
                            "active" -> "\u8fdb\u884c\u4e2d"
                            "completed" -> "\u5df2\u7ed3\u675f"
                            else -> chapter.status.ifBlank { "\u672a\u77e5" }
                        },
                        createdAtLabel = toUiTimeLabel(chapter.createdAt),
                        completedAtLabel = chapter.completedAt?.let { toUiTimeLabel(it) }.orEmpty(),
                        updatedAtLabel = toUiTimeLabel(chapter.updatedAt),
                    )
                }.sortedWith(
                    compareBy<BookChapterItem> { it.conversationTitle }
                        .thenBy { it.chapterIndex },
                )
                // Intents are sorted newest first on the raw updatedAt value before mapping,
                // because the formatted label could not be compared by time.
                val chapterIntents = intentEntities.sortedByDescending { it.updatedAt }.map { intent ->
                    StoryMemoryChapterIntentItem(
                        id = intent.id,
                        conversationId = intent.conversationId,
                        conversationTitle = conversationById[intent.conversationId]?.title ?: unknownConversation,
                        shortGoal = intent.shortGoal,
                        requiredBeats = parseStringList(intent.requiredBeats),
                        blockedDecisions = parseStringList(intent.blockedDecisions),
                        pacingState = intent.pacingState,
                        openQuestions = parseStringList(intent.openQuestions),
                        confidenceLabel = "${(intent.confidence * 100).toInt()}%",
                        isCurrent = intent.isCurrent,
                        updatedAtLabel = toUiTimeLabel(intent.updatedAt),
                    )
                }
                // Preferences are sorted newest first; empty fields fall back in turn: category to
                // preferenceType to fixed text, preference to summary, and a blank status to
                // "active" or "archived" from isActive.
                val userPreferences = preferenceEntities.sortedByDescending { it.updatedAt }.map { pref ->
                    StoryMemoryPreferenceItem(
                        id = pref.id,
                        conversationId = pref.conversationId,
                        conversationTitle = conversationById[pref.conversationId]?.title ?: unknownConversation,
                        category = pref.category.ifBlank { pref.preferenceType.ifBlank { "\u504f\u597d" } },
                        preference = pref.preference.ifBlank { pref.summary },
                        positiveExamples = parseStringList(pref.positiveExamples),
                        negativeExamples = parseStringList(pref.negativeExamples),
                        signals = parseStringList(pref.signals),
                        status = pref.status.ifBlank { if (pref.isActive) "active" else "archived" },
                        applicability = pref.applicability,
                        strengthLabel = "${(pref.strength * 100).toInt()}%",
                        evidence = pref.evidence,
                        confidenceLabel = "${(pref.confidence * 100).toInt()}%",
                        updatedAtLabel = toUiTimeLabel(pref.updatedAt),
                    )
                }
                // Pending relationships are titled "subject -> target"; their meta shows the
                // relation type only when it is set, followed by the confidence percentage.
                val pendingFromRelationships = pending.relationships.map { fact ->
                    val conversationTitle = conversationById[fact.conversationId]?.title ?: unknownConversation
                    StoryMemoryPendingItem(
                        id = fact.id,
                        type = "relationship",
                        typeLabel = "\u5173\u7cfb",
                        conversationId = fact.conversationId,
                        conversationTitle = conversationTitle,
                        title = "${fact.subjectName} -> ${fact.targetName}",
                        summary = fact.summary,
                        meta = buildList {
                            if (fact.relationType.isNotBlank()) add(fact.relationType)
                            add("\u7f6e\u4fe1 ${(fact.confidence * 100).toInt()}%")
                        },
                        updatedAtLabel = toUiTimeLabel(fact.updatedAt),
                    )
                }
                // For pending events, the importance entry always comes first in meta; type and
                // location follow only when they are not blank, and a blank title gets fallback
                // text.
                val pendingFromEvents = pending.events.map { event ->
                    val conversationTitle = conversationById[event.conversationId]?.title ?: unknownConversation
                    StoryMemoryPendingItem(
                        id = event.id,
                        type = "event",
                        typeLabel = "\u4e8b\u4ef6",
                        conversationId = event.conversationId,
                        conversationTitle = conversationTitle,
                        title = event.title.ifBlank { "\u672a\u547d\u540d\u4e8b\u4ef6" },
                        summary = event.summary,
                        meta = buildList {
                            add("\u91cd\u8981\u5ea6 ${event.importance}")
                            if (event.eventType.isNotBlank()) add(event.eventType)
                            if (event.locationLabel.isNotBlank()) add(event.locationLabel)
                        },
                        updatedAtLabel = toUiTimeLabel(event.updatedAt),
                    )
                }
                // A scene's title joins whichever of time and location are set, e.g. "Evening /
                // Harbor" or just "Harbor"; if both are blank, fixed text is used.
                val pendingFromScenes = pending.scenes.map { scene ->
                    val conversationTitle = conversationById[scene.conversationId]?.title ?: unknownConversation
                    StoryMemoryPendingItem(
                        id = scene.id,
                        type = "scene",
                        typeLabel = "\u573a\u666f",
                        conversationId = scene.conversationId,
                        conversationTitle = conversationTitle,
                        title = listOf(scene.timeLabel, scene.locationLabel)
                            .filter { it.isNotBlank() }
                            .joinToString(" / ")
                            .ifBlank { "\u573a\u666f\u5feb\u7167" },
                        summary = scene.situationSummary,
                        meta = parseStringList(scene.presentCharacterNames),
                        updatedAtLabel = toUiTimeLabel(scene.updatedAt),
                    )
                }
                // The three pending kinds are merged into one list ordered by their update
                // time. Each item's type decides which repository approves or rejects it.
                val pendingUpdatedAt = pending.relationships.associate { ("relationship" to it.id) to it.updatedAt } +
                    pending.events.associate { ("event" to it.id) to it.updatedAt } +
                    pending.scenes.associate { ("scene" to it.id) to it.updatedAt }
                // An item whose key is missing from pendingUpdatedAt counts as time 0 and sorts to
                // the end.
                val pendingItems = (pendingFromRelationships + pendingFromEvents + pendingFromScenes)
                    .sortedByDescending { pendingUpdatedAt[it.type to it.id] ?: 0L }
                // Cards from all conversations are flattened into one list, each tagged with its
                // conversation; if a conversation's card JSON cannot be decoded, that conversation
                // contributes no cards.
                val characterCards = conversationEntities.flatMap { conversation ->
                    val conversationTitle = conversationById[conversation.id]?.title ?: "\u672a\u77e5\u4e66\u672c"
                    runCatching {
                        json.decodeFromString(ListSerializer(CharacterCard.serializer()), conversation.characterCards)
                    }.getOrDefault(emptyList()).map { card ->
                        StoryMemoryCharacterCardItem(
                            conversationId = conversation.id,
                            conversationTitle = conversationTitle,
                            card = card,
                        )
                    }
                }

                // The single-value clock and card fields come from the first conversation in DAO
                // order; per-conversation card switches are given separately in
                // characterCardsEnabledByConversation.
                val first = conversationEntities.firstOrNull()
                StoryMemoryWorkbenchState(
                    isLoading = false,
                    conversations = conversations,
                    sceneItems = scenes,
                    relationshipItems = relationships,
                    storyEvents = events,
                    chapters = chapters,
                    chapterIntents = chapterIntents,
                    userPreferences = userPreferences,
                    pendingItems = pendingItems,
                    characterCards = characterCards,
                    characterCardsEnabled = first?.characterCardsEnabled ?: true,
                    characterCardsEnabledByConversation = conversationEntities.associate { it.id to it.characterCardsEnabled },
                    storyEpoch = first?.storyEpoch.orEmpty(),
                    currentStoryTime = first?.currentStoryTime.orEmpty(),
                    currentLocation = first?.currentLocation.orEmpty(),
                )
            }.collect { _state.value = it }
        }
    }

    /**
     * An id that is null, blank or not a UUID is ignored without any error; otherwise the chat
     * service is asked to cancel that conversation's story memory scan.
     */
    fun cancelCurrentConversationScan(conversationId: String?) {
        conversationId?.takeIf { it.isNotBlank() }?.let { value ->
            runCatching { Uuid.parse(value) }.getOrNull()?.let { parsed ->
                chatService.cancelStoryMemoryScan(parsed)
            }
        }
    }

    /**
     * Unless one runs, scans the whole conversation into its story memory, as the session's scan
     * job (so that [stopStoryMemoryUpdate] stops it). An id that is blank or not a UUID is ignored.
     */
    fun updateStoryMemory(conversationId: String?) {
        val uuid = parseConversationId(conversationId) ?: return
        // The session is created if it does not exist yet, so the scanning check below always has
        // a session to read.
        val session = chatService.getOrCreateSession(uuid)
        // Only one story memory scan may run per conversation
        if (!session.isStoryMemoryScanning) {
            // The job is stored on the session, so isStoryMemoryScanning and the scan cancel path
            // can both find it for this conversation.
            session.storyMemoryScanJob = chatService.launchWithConversationReference(uuid) {
                chatService.scanStoryMemory(session, uuid)
            }
        }
    }

    /** Stops the conversation's scan or timeline maintenance; the status then ends as Canceled. */
    fun stopStoryMemoryUpdate(conversationId: String?) = cancelCurrentConversationScan(conversationId)

    /**
     * Unless a scan runs, has the background model give the conversation's events story times and
     * places: only those without a time ([onlyMissing]) or all of them.
     */
    fun inferEventTimes(conversationId: String?, onlyMissing: Boolean) {
        val uuid = parseConversationId(conversationId) ?: return
        chatService.maintainStoryTimeline(uuid, untimedEventsOnly = onlyMissing)
    }

    /**
     * Unless a scan runs, deletes the conversation's story memory of [scopes] (the reset dialog's
     * choice) and scans the conversation anew.
     */
    fun resetStoryMemory(conversationId: String?, scopes: Set<StoryMemoryResetScope>) {
        val uuid = parseConversationId(conversationId) ?: return
        chatService.resetAndScanStoryMemory(uuid, scopes)
    }

    /** Updates the conversation's character cards from all its messages. */
    fun generateCharacterCards(conversationId: String?) {
        val uuid = parseConversationId(conversationId) ?: return
        chatService.scanAllCharacters(uuid)
    }

    /** Sets the goal of the conversation's current chapter (made if there is none); blank clears it. */
    fun setCurrentChapterGoal(conversationId: String?, goal: String) {
        val uuid = parseConversationId(conversationId) ?: return
        chatService.setCurrentChapterGoal(uuid, goal)
    }

    /** Ends the conversation's current chapter with a summary of it. */
    fun closeCurrentChapter(conversationId: String?) {
        val uuid = parseConversationId(conversationId) ?: return
        chatService.endCurrentChapter(uuid, "")
    }

    /** The conversation's id, or null when it is null, blank or not a UUID. */
    private fun parseConversationId(conversationId: String?): Uuid? =
        conversationId?.takeIf { it.isNotBlank() }?.let { runCatching { Uuid.parse(it) }.getOrNull() }

    /**
     * The status change runs in viewModelScope; updatePendingMemoryStatus picks the repository
     * from the item's type string.
     */
    fun rejectPendingMemory(item: StoryMemoryPendingItem) {
        viewModelScope.launch {
            updatePendingMemoryStatus(item, "rejected")
        }
    }

    /**
     * Approval sets the status to "active", the same value approvePreference writes for
     * preferences.
     */
    fun approvePendingMemory(item: StoryMemoryPendingItem) {
        viewModelScope.launch {
            updatePendingMemoryStatus(item, "active")
        }
    }

    fun rejectPreference(id: String) {
        viewModelScope.launch {
            userPreferenceMemoryRepository.updateStatus(id, "rejected")
        }
    }

    fun approvePreference(id: String) {
        viewModelScope.launch {
            userPreferenceMemoryRepository.updateStatus(id, "active")
        }
    }

    /**
     * Archiving calls deactivate, unlike reject and approve, which write a status string.
     */
    fun archivePreference(id: String) {
        viewModelScope.launch {
            userPreferenceMemoryRepository.deactivate(id)
        }
    }

    /**
     * Every card with the same id is removed; if none matches, the list is unchanged.
     */
    fun removeCharacterCard(conversationId: String?, card: CharacterCard) {
        updateConversation(conversationId) { conversation ->
            conversation.copy(
                characterCards = conversation.characterCards.filterNot { it.id == card.id },
            )
        }
    }

    /**
     * The card is appended at the end without checking whether a card with the same id already
     * exists.
     */
    fun addCharacterCard(conversationId: String?, card: CharacterCard) {
        updateConversation(conversationId) { conversation ->
            conversation.copy(
                characterCards = conversation.characterCards + card,
            )
        }
    }

    /**
     * Every card with the same id is replaced by the new card, keeping its position; if none
     * matches, nothing changes.
     */
    fun updateCharacterCard(conversationId: String?, card: CharacterCard) {
        updateConversation(conversationId) { conversation ->
            conversation.copy(
                characterCards = conversation.characterCards.map { if (it.id == card.id) card else it },
            )
        }
    }

    /**
     * Moves the card at [from] to [to] in the conversation's card list. A position outside the
     * list leaves it unchanged.
     */
    fun moveCharacterCard(conversationId: String?, from: Int, to: Int) {
        updateConversation(conversationId) { conversation ->
            val cards = conversation.characterCards
            // Both indices are checked against the list before removal; to == lastIndex stays
            // valid, because add accepts an index equal to the shortened size.
            if (from !in cards.indices || to !in cards.indices) {
                conversation
            } else {
                // For example, with [A, B, C], from 0 and to 2: removeAt gives A and leaves [B,
                // C], then add(2, A) gives [B, C, A].
                conversation.copy(characterCards = cards.toMutableList().apply { add(to, removeAt(from)) })
            }
        }
    }

    /** Switches the conversation's character cards on or off. */
    fun setCharacterCardsEnabled(conversationId: String?, enabled: Boolean) {
        updateConversation(conversationId) { conversation ->
            conversation.copy(characterCardsEnabled = enabled)
        }
    }

    /**
     * Sets the story's epoch, normalized as the story clock takes times. The current story time
     * starts from it only while that is still blank. A blank epoch is ignored.
     */
    fun saveStoryEpoch(conversationId: String?, epoch: String) {
        if (epoch.isBlank()) return
        // The epoch is normalized once, outside the transform, so the session and the DAO receive
        // the same value.
        val normalizedStoryTime = normalizeStoryTimeText(epoch)
        updateConversation(conversationId) { conversation ->
            conversation.copy(
                storyEpoch = normalizedStoryTime,
                currentStoryTime = conversation.currentStoryTime.ifBlank { normalizedStoryTime },
            )
        }
    }

    /** Sets the conversation's current story time and place, stored and in its live session. */
    fun saveStoryClock(conversationId: String, storyTime: String, location: String) {
        // Unlike updateConversation, this changes only the live session and the event repository;
        // the DAO is not called here.
        val uuid = runCatching { Uuid.parse(conversationId) }.getOrNull() ?: return
        viewModelScope.launch {
            updateSession(uuid) { it.copy(currentStoryTime = storyTime, currentLocation = location) }
            storyEventRepository.updateStoryTimeAndLocation(conversationId, storyTime, location)
        }
    }

    /** Sets the story time and place of the event [item]. */
    fun saveEventTime(item: StoryMemoryEventItem, storyStartTime: String, locationLabel: String) {
        viewModelScope.launch {
            // Only the one event row is changed, by its id; the conversation's clock is left
            // alone.
            storyEventRepository.updateEventTimeAndLocation(item.id, storyStartTime, locationLabel)
        }
    }

    private suspend fun updatePendingMemoryStatus(
        item: StoryMemoryPendingItem,
        status: String,
    ) {
        // A type other than the three listed matches no branch, so nothing is written.
        when (item.type) {
            "scene" -> sceneStateRepository.updateStatus(listOf(item.id), status)
            "event" -> storyEventRepository.updateStatus(listOf(item.id), status)
            "relationship" -> relationshipFactRepository.updateStatus(listOf(item.id), status)
        }
    }

    /**
     * branchPath is a JSON list of node ids. The deepest id with a known position wins; for
     * example, ["n1","n2","n9"] with n9 unknown and n2 at 5 gives 5. Invalid JSON or no match
     * gives Int.MAX_VALUE, which sorts last.
     */
    fun historyOrderForBranch(branchPath: String, historyOrderByNodeId: Map<String, Int>): Int {
        val path = runCatching {
            json.decodeFromString(ListSerializer(String.serializer()), branchPath)
        }.getOrDefault(emptyList())
        return path
            .asReversed()
            .firstNotNullOfOrNull { historyOrderByNodeId[it] }
            ?: Int.MAX_VALUE
    }

    /**
     * Entries are trimmed, empty ones are dropped, and invalid JSON gives an empty list; for
     * example, [" Ann ", ""] becomes ["Ann"].
     */
    fun parseStringList(value: String): List<String> {
        return runCatching {
            json.decodeFromString(ListSerializer(String.serializer()), value)
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }.getOrDefault(emptyList())
    }

    /**
     * The time is read as epoch milliseconds and shown in the device's default zone with the year
     * left out.
     */
    fun toUiTimeLabel(time: Long): String {
        return Instant.ofEpochMilli(time)
            .atZone(ZoneId.systemDefault())
            .format(formatter)
    }

    /**
     * An id that is null, blank or not a UUID is dropped before any coroutine is launched. The
     * transform is then applied to the conversation's live session, which saves its whole
     * conversation on the chat's next send, and by the DAO to the stored conversation.
     */
    fun updateConversation(
        conversationId: String?,
        transform: (Conversation) -> Conversation
    ) {
        val uuid = runCatching { Uuid.parse(conversationId.orEmpty()) }.getOrNull() ?: return
        viewModelScope.launch {
            // The session changes first, so the chat in memory sees the edit before the stored row
            // does; each side applies the transform to its own current conversation.
            updateSession(uuid, transform)
            // The DAO applies the same transform to the stored conversation.
            conversationDAO.updateConversation(uuid, transform)
        }
    }

    /** Applies [transform] to the conversation's live session, once its stored conversation is loaded. */
    private suspend fun updateSession(uuid: Uuid, transform: (Conversation) -> Conversation) {
        val session = chatService.getOrCreateSession(uuid)
        // Waiting on loadJob keeps the transform from running on a session whose conversation is
        // not loaded yet; a null job means there is nothing to wait for.
        session.loadJob?.join()
        // The transform is applied to the session's current value, and the result is handed to the
        // chat service as the conversation's new state.
        chatService.updateConversation(uuid, transform(session.state.value))
    }
}
