package me.quanebex.rikkahub.service

import android.content.Context
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.ai.ui.handleMessageChunk
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.ai.tools.StoryMemoryTools
import me.quanebex.rikkahub.data.ai.transformers.TransformContext
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.data.repository.BookChapterRepository
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.ProfileInterviewSessionRepository
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.tools.LocalTools
import me.quanebex.rikkahub.data.ai.transformers.TemplateTransformer
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.files.SkillManager
import me.quanebex.rikkahub.pm.R
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.rikkahub.data.ai.transformers.Base64ImageToLocalFileTransformer
import me.quanebex.rikkahub.data.ai.transformers.DocumentAsPromptTransformer
import me.quanebex.rikkahub.data.ai.transformers.InputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.OcrTransformer
import me.quanebex.rikkahub.data.ai.transformers.OutputMessageTransformer
import me.quanebex.rikkahub.data.ai.transformers.PlaceholderTransformer
import me.quanebex.rikkahub.data.ai.transformers.RegexOutputTransformer
import me.quanebex.rikkahub.data.ai.transformers.StoryPromptTransformer
import me.quanebex.rikkahub.data.ai.transformers.ThinkTagTransformer
import me.quanebex.rikkahub.data.ai.transformers.TimeReminderTransformer
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.ProfileInterviewSessionEntity
import me.quanebex.rikkahub.data.model.ChapterIntentDraft
import me.quanebex.rikkahub.data.model.ClarificationAnswerType
import me.quanebex.rikkahub.data.model.ClarificationQuestion
import me.quanebex.rikkahub.data.model.ClarificationQuestionSource
import me.quanebex.rikkahub.data.model.ProfileClarifierOutput
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.ClarificationEditChange
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.extractContextForMatching
import me.quanebex.rikkahub.data.model.isTriggered
import me.quanebex.rikkahub.data.ai.transformers.characterCardPromptContent
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.data.model.StoryAgentDepth
import me.quanebex.rikkahub.data.model.StoryMode
import me.quanebex.rikkahub.data.model.StoryPlannerOutput
import me.quanebex.rikkahub.service.writing.FastStoryPipeline
import me.quanebex.rikkahub.service.writing.LocalWritingWorkshop
import me.quanebex.rikkahub.utils.JsonInstant

val inputTransformers by lazy {
    listOf<InputMessageTransformer>(
        TimeReminderTransformer,
        StoryPromptTransformer,
        PlaceholderTransformer,
        DocumentAsPromptTransformer,
        OcrTransformer,
    )
}

val outputTransformers by lazy {
    listOf<OutputMessageTransformer>(
        ThinkTagTransformer,
        Base64ImageToLocalFileTransformer,
        RegexOutputTransformer,
    )
}

/**
 * Changes that share type, id and field produce the same key, so they count as one edit target.
 */
internal fun clarificationChangeKey(change: ClarificationEditChange): String =
    "${change.targetType.name}:${change.targetId}:${change.field}"

/**
 * Malformed JSON gives an empty list instead of throwing.
 */
private fun decodeJsonStringListSafe(text: String): List<String> =
    runCatching { JsonInstant.decodeFromString<List<String>>(text) }.getOrElse { emptyList() }

private fun CharacterCardUpdateResult.toStatus(): CharacterCardUpdateStatus = when (this) {
    CharacterCardUpdateResult.Idle -> CharacterCardUpdateStatus.Idle
    CharacterCardUpdateResult.Skipped -> CharacterCardUpdateStatus.Skipped
    CharacterCardUpdateResult.Failed -> CharacterCardUpdateStatus.Failed
    CharacterCardUpdateResult.Timeout -> CharacterCardUpdateStatus.Timeout
    is CharacterCardUpdateResult.Updated -> CharacterCardUpdateStatus.Updated(updatedCards, newCards)
}

fun backgroundTextGenerationParams(
    model: Model,
    reasoningLevel: ReasoningLevel,
): TextGenerationParams = TextGenerationParams(
    model = model,
    reasoningLevel = reasoningLevel,
    customHeaders = model.customHeaders,
    customBody = model.customBodies,
)

fun buildLocalWritingCharacterStates(
    conversation: Conversation,
    context: StoryMemoryPromptContext,
): String {
    val enabledCards = conversation.characterCards
        .filter { it.enabled }
    val plannerCards = filterPlannerCharacterCardsForCurrentTurn(enabledCards, conversation)
    // Fall back to cards named in the current scene or in relationship facts
    val matchedCards = plannerCards.ifEmpty {
        val hintNames = buildSet {
            context.sceneState?.presentCharacterNames
                ?.split("、", ",", "，", ";", "；")
                ?.map { it.trim() }
                ?.filter { it.isNotBlank() }
                ?.forEach(::add)
            // Uses the same first 5 relationship facts that the continuity block lists.
            context.relationshipFacts.take(5).forEach { fact ->
                add(fact.subjectName)
                add(fact.targetName)
            }
        }
        enabledCards
            .filter { card ->
                hintNames.any { hint -> card.name.contains(hint) || hint.contains(card.name) }
            }
            .take(4)
    }
    // Cards with a blank description or personality are skipped. The output is capped at 30 cards
    // and 1800 characters.
    return matchedCards
        .asSequence()
        .filter { it.description.isNotBlank() }
        .filter { it.personality.isNotBlank() }
        .take(30)
        .joinToString(separator = "\n") { card ->
            "- ${card.name}：${compactLocalWritingText(120, card.description)}；性格：${compactLocalWritingText(80, card.personality)}"
        }
        .take(1800)
}

fun buildLocalWritingContinuityFacts(context: StoryMemoryPromptContext): String = buildString {
    context.sceneState?.let { scene ->
        val physical = scene.physicalStateSummary
        val present = scene.presentCharacterNames
        val situation = scene.situationSummary
        appendLine("当前场景：${scene.timeLabel} / ${scene.locationLabel}")
        if (!situation.isNullOrBlank()) {
            appendLine("局势：${compactLocalWritingText(160, situation)}")
        }
        if (!present.isNullOrBlank()) {
            appendLine("在场角色：$present")
        }
        if (!physical.isNullOrBlank()) {
            appendLine("物理状态：${compactLocalWritingText(160, physical)}")
        }
    }
    context.chapterIntent?.takeIf { it.shortGoal.isNotBlank() }?.let { intent ->
        appendLine("章节目标：${compactLocalWritingText(120, intent.shortGoal)}")
    }
    context.relationshipFacts
        .take(5)
        .forEach { fact ->
            appendLine("关系事实：${fact.subjectName} -> ${fact.targetName}（${fact.relationType}）：${compactLocalWritingText(120, fact.summary)}")
        }
    context.relevantEvents
        .take(4)
        .forEach { event ->
            appendLine("相关事件：${event.title}：${compactLocalWritingText(140, event.summary)}")
        }
    context.userPreferences
        .take(3)
        .forEach { preference ->
            appendLine("用户偏好：${preference.category.ifBlank { preference.preferenceType }}：${compactLocalWritingText(120, preference.preference.ifBlank { preference.summary })}")
        }
}.trim().take(2200)

fun compactLocalWritingText(limit: Int, text: String): String {
    // Joins all lines and collapses whitespace runs so the text fits on one prompt line.
    val compact = text
        .lineSequence()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .joinToString(" ")
        .replace(Regex("\\s+"), " ")
        .trim()
    if (compact.length <= limit) return compact
    // Keeps the result at exactly limit characters, ellipsis included: limit 5 turns "abcdefg"
    // into "abcd…". A limit below 1 makes take throw whenever the text is non-blank.
    return compact.take(limit - 1) + "…"
}

fun fallbackChapterSummaryStatic(
    conversation: Conversation,
    chapter: BookChapterEntity,
): ChapterSummaryOutput {
    val messages = conversation.currentMessages
    val start = chapter.startMessageId
        ?.let { startId -> messages.indexOfFirst { it.id.toString() == startId }.takeIf { it >= 0 } }
        ?: 0
    val summary = messages
        .drop(start)
        .takeLast(6)
        .joinToString("\n") { it.toText().take(220) }
    return ChapterSummaryOutput(
        title = "第${chapter.chapterIndex}章",
        summary = summary.ifBlank { "本章暂无可总结内容。" },
    )
}

fun filterPlannerCharacterCardsForCurrentTurn(
    enabledCards: List<CharacterCard>,
    conversation: Conversation,
): List<CharacterCard> {
    // Only the last 3 non-system messages are searched, each cut to 220 characters, so a name
    // mentioned later in a long message is not matched.
    val recentText = conversation.currentMessages
        .filter { it.role != MessageRole.SYSTEM }
        .takeLast(3)
        .joinToString("\n") { it.toText().take(220) }
    return enabledCards.filter { card ->
        val terms = plannerCharacterTerms(card)
        terms.any { term -> recentText.contains(term, ignoreCase = true) }
    }
}

fun plannerCharacterTerms(card: CharacterCard): Set<String> {
    val baseName = card.name
    return buildSet {
        add(baseName)
        // Adds the name without the middle dot and each separator-split segment, so a part of a
        // compound name alone can match.
        add(baseName.replace("·", ""))
        baseName
            .split(Regex("[·\\s/／,，、]+"))
            .forEach(::add)
        card.aliases
            .forEach(::add)
        card.keywords
            .forEach(::add)
    }.map { it.trim() }.filter { term ->
        term.length >= 2 && term !in setOf("她", "他", "它", "你", "我", "我们", "他们", "她们", "这个", "那个", "小姐", "先生", "女士")
    }.toSet()
}

fun isWeakChapterGoalSignal(token: String): Boolean {
    if (token.length < 2) return true
    return token in setOf(
        "用户",
        "角色",
        "人物",
        "关系",
        "心理",
        "情绪",
        "对话",
        "行动",
        "选择",
        "信息",
        "场景",
        "状态",
        "目标",
        "剧情",
        "当前",
        "一个",
        "一些",
        "这个",
        "那个",
    )
}

fun normalizePlannerCharacterName(name: String): String {
    return name.trim()
        .replace(Regex("[（(].*?[）)]"), "")
        .replace("·", "")
        .lowercase()
}

internal fun splitClarificationSentencesForSafetyShared(text: String): List<String> {
    val normalized = text
        .replace("\\n", "\n")
    return normalized
        .split(Regex("(?<=[。！？!?；;\\n])"))
        .flatMap { sentence ->
            val trimmed = sentence.trim()
            // Sentences up to 120 characters stay whole. Longer ones are split after commas, or
            // kept whole if that leaves nothing.
            if (trimmed.length <= 120) {
                listOf(trimmed)
            } else {
                // Long sentences are further split at commas
                trimmed
                    .split(Regex("(?<=[，,、])"))
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .ifEmpty { listOf(trimmed) }
            }
        }
        .map { it.trim().trim('-', '•', ' ', '\n', '\t') }
        .filter { it.isNotBlank() && it != "-" }
        .distinct()
}

internal fun StoryMemoryUpdateOutcome.toStatus(): StoryMemoryUpdateStatus = when (this) {
    StoryMemoryUpdateOutcome.Skipped -> StoryMemoryUpdateStatus.Skipped
    StoryMemoryUpdateOutcome.Failed -> StoryMemoryUpdateStatus.Failed
    StoryMemoryUpdateOutcome.Timeout -> StoryMemoryUpdateStatus.Timeout
    is StoryMemoryUpdateOutcome.Updated -> StoryMemoryUpdateStatus.Updated(context)
}

/** A scan's progress as the status the pages show. */
internal fun StoryMemoryScanProgressSnapshot.toStatus(): StoryMemoryUpdateStatus = StoryMemoryUpdateStatus.Scanning(
    completedChunks = completedChunks,
    totalChunks = totalChunks,
    completedMessages = completedMessages,
    totalMessages = totalMessages,
    currentChunk = currentChunk,
    failedChunks = failedChunks,
    isResumable = isResumable,
)

/**
 * Runs the chats: keeps one [ConversationSession] a conversation, sends the user's messages and
 * streams the model's replies into them (through [inputTransformers] and [outputTransformers],
 * running the story tools the model calls),
 * regenerates, edits, deletes and translates messages, names conversations, proposes the next
 * story actions, saves everything through [conversationRepo], and lists what failed in [_errors].
 * Outside the LEGACY story mode a reply is a story turn, planned and written by the assistant's
 * story depth ([localWritingWorkshop], [fastStoryPipeline], [mediumStoryPipeline]), and the
 * user's preferences are analysed after it ([preferenceAnalysisAgent]). Before a story turn the
 * clarification agent may ask the user first ([askClarificationGate]); it also edits what was
 * written on the user's instruction, through the story-memory repositories for the memory's parts.
 * Work runs in [appScope], so it goes on when the chat page is left.
 */
class ChatService(
    val context: Context,
    val appScope: AppScope,
    val settingsStore: SettingsStore,
    val conversationRepo: ConversationRepository,
    val memoryRepository: MemoryRepository,
    val generationHandler: GenerationHandler,
    val templateTransformer: TemplateTransformer,
    val providerManager: ProviderManager,
    val localTools: LocalTools,
    val storyMemoryTools: StoryMemoryTools,
    val localWritingWorkshop: LocalWritingWorkshop,
    val fastStoryPipeline: FastStoryPipeline,
    val mediumStoryPipeline: MediumStoryPipeline,
    val timeBaseAgent: TimeBaseAgent,
    val preferenceAnalysisAgent: PreferenceAnalysisAgent,
    val mcpManager: McpManager,
    val filesManager: FilesManager,
    val skillManager: SkillManager,
    val characterCardUpdateHandler: CharacterCardUpdateHandler,
    val storyMemoryUpdateHandler: StoryMemoryUpdateHandler,
    val chapterIntentRepository: ChapterIntentRepository,
    val bookChapterRepository: BookChapterRepository,
    val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
    val profileInterviewSessionRepository: ProfileInterviewSessionRepository,
    val sceneStateRepository: SceneStateRepository,
    val relationshipFactRepository: RelationshipFactRepository,
    val storyEventRepository: StoryEventRepository,
) {
    companion object {
        /** Adds [text] to the clarification agent's dialogue records of [session], keeping the last 20. */
        fun pushClarificationRecord(session: ConversationSession, text: String) {
            session.clarificationAgentState.update { it.copy(recentRecords = (it.recentRecords + text).takeLast(20)) }
        }
    }

    private val sessions = ConcurrentHashMap<Uuid, ConversationSession>()

    /** The errors the chat page lists; the page clears them by setting an empty list. */
    val _errors = MutableStateFlow<List<ChatError>>(emptyList())

    /**
     * The session of [conversationId], made (and its stored conversation loaded) if there is none.
     * A new conversation starts with the current assistant.
     */
    fun getOrCreateSession(conversationId: Uuid): ConversationSession = sessions.computeIfAbsent(conversationId) {
        val assistantId = settingsStore.settingsFlow.value.assistantId
        ConversationSession(Conversation(id = conversationId, assistantId = assistantId)).also { session ->
            session.loadJob = appScope.launch {
                conversationRepo.getConversationById(conversationId)?.let { session.state.value = it }
            }
        }
    }

    /** The conversation as it changes, streamed replies included. */
    fun getConversationFlow(conversationId: Uuid): StateFlow<Conversation> = getOrCreateSession(conversationId).state

    /** The running generation of the conversation, or null when idle. */
    fun getGenerationJobStateFlow(conversationId: Uuid): StateFlow<Job?> =
        getOrCreateSession(conversationId).generationJob

    /** Holds the session of [conversationId] until [removeConversationReference]. */
    fun addConversationReference(conversationId: Uuid) {
        getOrCreateSession(conversationId).references.incrementAndGet()
    }

    /** Lets go of a hold on the session; an idle session is then released. */
    fun removeConversationReference(conversationId: Uuid) {
        sessions[conversationId]?.references?.decrementAndGet()
        releaseIfIdle(conversationId)
    }

    /** Runs [block] in the app scope, holding the conversation's session while it runs. */
    fun launchWithConversationReference(conversationId: Uuid, block: suspend CoroutineScope.() -> Unit): Job {
        addConversationReference(conversationId)
        return appScope.launch {
            try {
                block()
            } finally {
                removeConversationReference(conversationId)
            }
        }
    }

    private fun releaseIfIdle(conversationId: Uuid) {
        sessions.computeIfPresent(conversationId) { _, session -> session.takeUnless { it.isIdle } }
    }

    /** Shows [conversation] as the conversation's state (it is saved by [saveConversation]). */
    fun updateConversation(conversationId: Uuid, conversation: Conversation) {
        getOrCreateSession(conversationId).state.value = conversation
    }

    /** Stores [conversation]: inserted the first time, replaced after (one upsert). */
    suspend fun saveConversation(conversationId: Uuid, conversation: Conversation) {
        val saved = conversation.copy(updateAt = java.time.Instant.now())
        updateConversation(conversationId, saved)
        conversationRepo.updateConversation(saved)
    }

    /** Lists a failure on the chat page. */
    fun addError(title: String, error: Throwable, conversationId: Uuid? = null) {
        _errors.update { it + ChatError(title = title, error = error, conversationId = conversationId) }
    }

    /** Takes the error [id] off the list. */
    fun dismissError(id: Uuid) {
        _errors.update { errors -> errors.filterNot { it.id == id } }
    }

    /**
     * Adds the user's message [content] to the conversation and saves it; with [answer], the
     * model's reply is then streamed in. Any running generation is stopped first.
     */
    fun sendMessage(conversationId: Uuid, content: List<UIMessagePart>, answer: Boolean = true) {
        launchGeneration(conversationId) { session ->
            val message = UIMessage(role = MessageRole.USER, parts = content)
            val conversation = session.state.value
            saveConversation(conversationId, conversation.copy(messageNodes = conversation.messageNodes + MessageNode(messages = listOf(message))))
            if (answer) generateReply(conversationId, session.state.value.messageNodes.size)
        }
    }

    /**
     * Makes a new reply at [message]: for an assistant message, a new alternative of its node
     * (the nodes after it are dropped); for a user message, a new reply after it.
     */
    fun regenerateAtMessage(conversationId: Uuid, message: UIMessage) {
        launchGeneration(conversationId) { session ->
            val index = session.state.value.messageNodes.indexOfFirst { node -> node.messages.any { it.id == message.id } }
            if (index < 0) return@launchGeneration
            generateReply(conversationId, if (message.role == MessageRole.USER) index + 1 else index)
        }
    }

    /**
     * Replaces the message [messageId] by an edited copy holding [parts], as a new alternative of
     * its node, and saves. An edited user message is answered anew.
     */
    fun handleMessageEdit(conversationId: Uuid, parts: List<UIMessagePart>, messageId: Uuid) {
        launchGeneration(conversationId) { session ->
            val conversation = session.state.value
            val index = conversation.messageNodes.indexOfFirst { node -> node.messages.any { it.id == messageId } }
            if (index < 0) return@launchGeneration
            val node = conversation.messageNodes[index]
            val edited = node.messages.first { it.id == messageId }.copy(id = Uuid.random(), parts = parts, translation = null)
            val nodes = conversation.messageNodes.toMutableList()
            nodes[index] = node.copy(messages = node.messages + edited, selectIndex = node.messages.size)
            val kept = if (edited.role == MessageRole.USER) nodes.take(index + 1) else nodes
            saveConversation(conversationId, conversation.copy(messageNodes = kept))
            if (edited.role == MessageRole.USER) generateReply(conversationId, index + 1)
        }
    }

    /** Deletes [message] from its node; a node left empty goes too. */
    fun deleteMessage(conversationId: Uuid, message: UIMessage) {
        launchWithConversationReference(conversationId) {
            val session = getOrCreateSession(conversationId)
            session.loadJob?.join()
            val conversation = session.state.value
            val nodes = conversation.messageNodes.mapNotNull { node ->
                val index = node.messages.indexOfFirst { it.id == message.id }
                if (index < 0) return@mapNotNull node
                val rest = node.messages.filterIndexed { i, _ -> i != index }
                val selected = if (index < node.selectIndex) node.selectIndex - 1 else node.selectIndex
                if (rest.isEmpty()) null else node.copy(messages = rest, selectIndex = selected.coerceAtMost(rest.size - 1))
            }
            saveConversation(conversationId, conversation.copy(messageNodes = nodes))
        }
    }

    /** Deletes the node [nodeId] with all its messages. */
    fun deleteMessageNode(conversationId: Uuid, nodeId: Uuid) {
        launchWithConversationReference(conversationId) {
            val session = getOrCreateSession(conversationId)
            session.loadJob?.join()
            val conversation = session.state.value
            saveConversation(conversationId, conversation.copy(messageNodes = conversation.messageNodes.filterNot { it.id == nodeId }))
        }
    }

    /** Stops the conversation's story-memory scan or timeline maintenance. */
    fun cancelStoryMemoryScan(conversationId: Uuid) {
        sessions[conversationId]?.storyMemoryScanJob?.cancel()
    }

    /**
     * Unless a scan runs, gives the conversation's events story times and places with the
     * background model, as the session's scan job ([untimedEventsOnly]: only events without a
     * time), showing progress and outcome in its storyMemoryUpdateStatus.
     */
    fun maintainStoryTimeline(conversationId: Uuid, untimedEventsOnly: Boolean) {
        val session = getOrCreateSession(conversationId)
        if (session.isStoryMemoryScanning) return
        val job = launchWithConversationReference(conversationId) {
            val status = session.storyMemoryUpdateStatus
            status.value = StoryMemoryUpdateStatus.Scanning()
            try {
                val conversation = (conversationRepo.getConversationById(conversationId) ?: session.state.value)
                    .also { updateConversation(conversationId, it) }
                val settings = settingsStore.settingsFlow.value
                val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
                val outcome = storyMemoryUpdateHandler.maintainStoryTimeline(conversationId, conversation, assistant, untimedEventsOnly) {
                    status.value = it.toStatus()
                }
                status.value = outcome.toStatus()
            } catch (e: kotlinx.coroutines.CancellationException) {
                status.value = StoryMemoryUpdateStatus.Canceled
                throw e
            } catch (e: Exception) {
                addError(context.getString(R.string.error_title_operation), e, conversationId)
                status.value = StoryMemoryUpdateStatus.Failed
            }
        }
        session.storyMemoryScanJob = job
    }

    /**
     * Unless a scan runs, deletes the conversation's story memory of [scopes] (the reset dialog's
     * choice) with the stored scan progress, then scans the conversation anew.
     */
    fun resetAndScanStoryMemory(conversationId: Uuid, scopes: Set<StoryMemoryResetScope>) {
        val session = getOrCreateSession(conversationId)
        if (session.isStoryMemoryScanning) return
        appScope.launch {
            session.loadJob?.join()
            storyMemoryUpdateHandler.resetScanProgress(conversationId, session.state.value, scopes)
            scanStoryMemory(session, conversationId)
        }
    }

    /** Runs the story turn of node [nodeIndex] as the generation, without the clarification gate. */
    internal fun resumeStoryTurn(conversationId: Uuid, nodeIndex: Int) {
        launchGeneration(conversationId) { generateReply(conversationId, nodeIndex, gate = false) }
    }

    /** Stops the conversation's running generation; what was streamed so far stays, and is saved. */
    fun stopGeneration(conversationId: Uuid) {
        val job = sessions[conversationId]?.generationJob?.value ?: return
        launchWithConversationReference(conversationId) {
            job.cancelAndJoin()
            saveConversation(conversationId, getConversationFlow(conversationId).value)
        }
    }

    /**
     * Translates [message] into [targetLanguage] with the chat model, streaming the translation
     * into the message's translation field (which shows the "translating" text until the first
     * piece comes), then saves.
     */
    fun translateMessage(conversationId: Uuid, message: UIMessage, targetLanguage: Locale) {
        launchWithConversationReference(conversationId) {
            withContext(Dispatchers.IO) {
                getOrCreateSession(conversationId).loadJob?.join()
                updateMessage(conversationId, message.id) { it.copy(translation = context.getString(R.string.translating)) }
                try {
                    val (_, model, providerSetting) = chatModel()
                    val language = targetLanguage.getDisplayLanguage(Locale.SIMPLIFIED_CHINESE)
                    val prompt = "将以下内容翻译成$language，只输出译文：\n\n${message.toText()}"
                    var translated = listOf(UIMessage.user(prompt))
                    providerManager.getProviderByType(providerSetting)
                        .streamText(providerSetting, translated, backgroundTextGenerationParams(model, ReasoningLevel.AUTO))
                        .collect { chunk ->
                            translated = translated.handleMessageChunk(chunk, model)
                            val text = translated.last().takeIf { it.role == MessageRole.ASSISTANT }?.toText()
                            if (!text.isNullOrEmpty()) updateMessage(conversationId, message.id) { it.copy(translation = text) }
                        }
                    saveConversation(conversationId, getConversationFlow(conversationId).value)
                } catch (e: Exception) {
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    updateMessage(conversationId, message.id) { it.copy(translation = null) }
                    addError(context.getString(R.string.error_title_operation), e, conversationId)
                }
            }
        }
    }

    /** Removes the translation of the message [messageId] and saves. */
    fun clearTranslationField(conversationId: Uuid, messageId: Uuid) {
        launchWithConversationReference(conversationId) {
            updateMessage(conversationId, messageId) { it.copy(translation = null) }
            saveConversation(conversationId, getConversationFlow(conversationId).value)
        }
    }

    /**
     * Names the conversation from its latest messages with the chat model, cleaned by
     * [sanitizeGeneratedConversationTitle], and saves. A conversation that has a title keeps it
     * unless [force].
     */
    suspend fun generateTitle(conversationId: Uuid, force: Boolean = false) {
        val conversation = getConversationFlow(conversationId).value
        if (conversation.messageNodes.isEmpty() || (conversation.title.isNotBlank() && !force)) return
        val transcript = conversation.currentMessages.takeLast(4).joinToString("\n") { "[${it.role.name}] ${it.summaryAsText().take(300)}" }
        val reply = generateBackgroundText("为以下对话起一个不超过16个字的标题，只输出标题：\n$transcript", conversationId) ?: return
        val title = sanitizeGeneratedConversationTitle(reply)
        if (title.isNotBlank()) saveConversation(conversationId, getConversationFlow(conversationId).value.copy(title = title))
    }

    /**
     * Asks the chat model for three actions the user could take next in the story; the reply is
     * cleaned by [normalizeStoryActionSuggestions] (with fallbacks, drawn from the turn's [plan]
     * when there is one) and saved as the conversation's suggestions.
     */
    suspend fun generateSuggestion(conversationId: Uuid, plan: StoryPlannerOutput? = null) {
        val conversation = getConversationFlow(conversationId).value
        if (conversation.messageNodes.isEmpty()) return
        val transcript = conversation.currentMessages.takeLast(6).joinToString("\n") { "[${it.role.name}] ${it.summaryAsText().take(400)}" }
        val reply = generateBackgroundText("根据以下剧情，给出用户下一步可以采取的3个剧情行动，每行一个，不要使用第二人称：\n$transcript", conversationId) ?: return
        val suggestions = normalizeStoryActionSuggestions(reply.lines(), plan)
        saveConversation(conversationId, getConversationFlow(conversationId).value.copy(chatSuggestions = suggestions))
    }

    /**
     * Updates the dynamic texts of the injections the conversation's messages now trigger (the
     * dynamic entries of its world books and its cards, "cc_<card id>"): the chat model edits
     * their current texts with [EditBlock]s, and the results are saved in
     * [Conversation.dynamicPromptStates]. Nothing triggered: no request, and the status is Idle.
     */
    suspend fun updateDynamicPrompts(conversationId: Uuid) {
        val session = getOrCreateSession(conversationId)
        val conversation = session.state.value
        val settings = settingsStore.settingsFlow.value
        val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
        val entries = triggeredDynamicEntries(conversation, settings, assistant)
        val status = session.dynamicPromptUpdateStatus
        if (entries.isEmpty()) {
            status.value = DynamicPromptUpdateStatus.Idle
            return
        }
        status.value = DynamicPromptUpdateStatus.Updating
        try {
            val reply = withTimeout(BACKGROUND_UPDATE_TIMEOUT_MS) { generateBackgroundText(buildDynamicPrompt(entries, conversation), conversationId) }
            val blocks = reply?.let(::parseEditBlocks)
            if (blocks == null) {
                status.value = DynamicPromptUpdateStatus.Failed
                return
            }
            val edits = applyEditBlocks(entries, blocks)
            if (edits.isEmpty()) {
                status.value = DynamicPromptUpdateStatus.Skipped
                return
            }
            val current = session.state.value
            saveConversation(conversationId, current.copy(dynamicPromptStates = current.dynamicPromptStates + edits.associate { it.entryId to it.after }))
            status.value = DynamicPromptUpdateStatus.Updated(edits, conversation.dynamicPromptStates, conversation)
        } catch (e: TimeoutCancellationException) {
            status.value = DynamicPromptUpdateStatus.Timeout
        } catch (e: kotlinx.coroutines.CancellationException) {
            status.value = DynamicPromptUpdateStatus.Idle
            throw e
        } catch (e: Exception) {
            status.value = DynamicPromptUpdateStatus.Failed
        }
    }

    /** Runs the dynamic text update of the conversation again (after it failed). */
    fun retryDynamicPromptUpdate(conversationId: Uuid) {
        launchWithConversationReference(conversationId) { updateDynamicPrompts(conversationId) }
    }

    /** Puts back the dynamic texts that the last update changed, and saves. */
    fun rollbackDynamicPromptUpdate(conversationId: Uuid) {
        val status = getOrCreateSession(conversationId).dynamicPromptUpdateStatus
        val updated = status.value as? DynamicPromptUpdateStatus.Updated ?: return
        launchWithConversationReference(conversationId) {
            saveConversation(conversationId, getConversationFlow(conversationId).value.copy(dynamicPromptStates = updated.originalEntries))
            status.value = DynamicPromptUpdateStatus.Idle
        }
    }

    /** After a reply: updates the character cards (if enabled) from the latest turn. */
    suspend fun updateCharacterCards(conversationId: Uuid) {
        val conversation = getConversationFlow(conversationId).value
        if (!conversation.characterCardsEnabled) return
        runCharacterCardUpdate(conversationId, conversation.currentMessages.takeLast(2), null, CharacterCardField.entries.toSet())
    }

    /** Updates the character cards from every message of the conversation. */
    fun scanAllCharacters(conversationId: Uuid) {
        launchWithConversationReference(conversationId) {
            getOrCreateSession(conversationId).loadJob?.join()
            runCharacterCardUpdate(conversationId, getConversationFlow(conversationId).value.currentMessages, null, CharacterCardField.entries.toSet())
        }
    }

    /**
     * Updates the card [cardId] alone, only its fields in [keys] ([CharacterCardField]s), from the
     * latest messages within its scan depth.
     */
    fun refreshCharacterCard(conversationId: Uuid, cardId: Uuid, keys: Set<*>) {
        launchWithConversationReference(conversationId) {
            getOrCreateSession(conversationId).loadJob?.join()
            val conversation = getConversationFlow(conversationId).value
            val card = conversation.characterCards.firstOrNull { it.id == cardId } ?: return@launchWithConversationReference
            val fields = keys.filterIsInstance<CharacterCardField>().toSet()
            runCharacterCardUpdate(conversationId, conversation.currentMessages.takeLast(card.scanDepth), setOf(cardId), fields)
        }
    }

    /**
     * Runs [CharacterCardUpdateHandler.updateCharacterCards] with the status Updating, saves the
     * changed and new cards, shows the result, and hands a review draft (joined to one that is
     * still pending) to [handleCharacterCardReview].
     */
    private suspend fun runCharacterCardUpdate(
        conversationId: Uuid,
        messages: List<UIMessage>,
        cardIds: Set<Uuid>?,
        fields: Set<CharacterCardField>,
    ) {
        val session = getOrCreateSession(conversationId)
        session.characterCardUpdateStatus.value = CharacterCardUpdateStatus.Updating
        val result = try {
            characterCardUpdateHandler.updateCharacterCards(session.state.value, messages, cardIds, fields)
        } catch (e: kotlinx.coroutines.CancellationException) {
            session.characterCardUpdateStatus.value = CharacterCardUpdateStatus.Idle
            throw e
        }
        val update = result.updateResult
        if (update is CharacterCardUpdateResult.Updated) {
            val changed = update.updatedCards.associate { (_, card) -> card.id to card }
            val current = session.state.value
            saveConversation(conversationId, current.copy(characterCards = current.characterCards.map { changed[it.id] ?: it } + update.newCards))
        }
        session.characterCardUpdateStatus.value = update.toStatus()
        val draft = result.reviewDraft ?: return
        val pending = (session.characterCardReviewStatus.value as? CharacterCardReviewStatus.Pending)?.draft
        handleCharacterCardReview(conversationId, pending?.let { joinReviewDrafts(it, draft) } ?: draft)
    }

    /**
     * Changes the pending review draft by [transform] (a decision on one candidate). Once nothing
     * is left pending, the decisions are applied and saved by [handleCharacterCardReview].
     */
    fun updateCharacterCardReviewDraft(
        conversationId: Uuid,
        transform: (CharacterCardReviewDraft) -> CharacterCardReviewDraft,
    ) {
        val status = getOrCreateSession(conversationId).characterCardReviewStatus
        val draft = (status.value as? CharacterCardReviewStatus.Pending)?.draft ?: return
        val updated = transform(draft)
        status.value = CharacterCardReviewStatus.Pending(updated)
        if (updated.getPendingKeywords().isEmpty() && updated.getPendingConflicts().isEmpty()) {
            launchWithConversationReference(conversationId) { handleCharacterCardReview(conversationId, updated) }
        }
    }

    /** Decides the keyword candidate [candidateId] by [action]. */
    fun applyCharacterCardReview(conversationId: Uuid, action: ReviewAction, candidateId: String) {
        updateCharacterCardReviewDraft(conversationId, ChatServiceLambda11(action, null, candidateId, 0))
    }

    /** Decides the field conflict [candidateId] by [action]. */
    fun applyCharacterCardFieldReview(conversationId: Uuid, action: ReviewAction, candidateId: String) {
        updateCharacterCardReviewDraft(conversationId, ChatServiceLambda11(action, null, candidateId, 1))
    }

    /**
     * Shows [reviewDraft] as Pending while it holds undecided candidates; else applies its
     * decisions to the cards ([CharacterCardUpdateHandler.applyReviewDraft]) and saves, the status
     * Applying meanwhile and Idle after. A failure keeps the draft (Failed) for a retry. The
     * [assistant] is the conversation's.
     */
    suspend fun handleCharacterCardReviewWorkflow(
        conversationId: Uuid,
        assistant: Assistant,
        reviewDraft: CharacterCardReviewDraft,
    ) {
        val status = getOrCreateSession(conversationId).characterCardReviewStatus
        if (reviewDraft.getPendingKeywords().isNotEmpty() || reviewDraft.getPendingConflicts().isNotEmpty()) {
            status.value = CharacterCardReviewStatus.Pending(reviewDraft)
            return
        }
        status.value = CharacterCardReviewStatus.Applying
        try {
            val conversation = getConversationFlow(conversationId).value
            saveConversation(conversationId, characterCardUpdateHandler.applyReviewDraft(conversation, reviewDraft))
            status.value = CharacterCardReviewStatus.Idle
        } catch (e: Exception) {
            status.value = CharacterCardReviewStatus.Failed(reviewDraft)
            if (e is kotlinx.coroutines.CancellationException) throw e
            addError(context.getString(R.string.error_title_operation), e, conversationId)
        }
    }

    /**
     * Runs [block] as the conversation's generation (after the stored conversation is loaded),
     * stopping the one that ran before. A failure is listed in [_errors].
     */
    private fun launchGeneration(conversationId: Uuid, block: suspend (ConversationSession) -> Unit) {
        val session = getOrCreateSession(conversationId)
        session.generationJob.value?.cancel()
        val job = appScope.launch(start = CoroutineStart.LAZY) {
            try {
                session.loadJob?.join()
                block(session)
            } catch (e: Exception) {
                // A story turn that stops while it is written ends as failed at that stage.
                (session.storyGenerationStatus.value as? StoryGenerationStatus.Writing)?.let {
                    session.storyGenerationStatus.value = StoryGenerationStatus.Failed(StoryGenerationStage.Writing, it.plannerOutput)
                }
                if (e is kotlinx.coroutines.CancellationException) throw e
                addError(context.getString(R.string.error_title_operation), e, conversationId)
            }
        }
        session.generationJob.value = job
        job.invokeOnCompletion {
            session.generationJob.compareAndSet(job, null)
            releaseIfIdle(conversationId)
        }
        job.start()
    }

    /**
     * Streams a reply to the current messages of the nodes before [nodeIndex] into node
     * [nodeIndex] (a new alternative there, or a new node), dropping the nodes after it; the
     * request reads the story memory, and the model may call the story tools. Then runs the output
     * transformers, saves, names the conversation if it has no title yet, and updates the story
     * memory.
     *
     * Outside the LEGACY story mode the reply is a story turn ([ConversationSession.storyGenerationStatus]
     * shows its stage): the turn is planned first ([planStoryTurn]) and the reply follows the
     * plan's contract, streamed, or at the HEAVY depth written by the writing workshop
     * ([writeStoryWithWorkshop]); after the title, the next actions are proposed from the plan.
     * Unless [gate] is off (a turn resumed after its questions), the clarification agent may first
     * put a question ([askClarificationGate]): the turn then stops until it is answered or skipped.
     */
    private suspend fun generateReply(conversationId: Uuid, nodeIndex: Int, gate: Boolean = true) {
        val (settings, model, providerSetting) = chatModel()
        val conversation = getConversationFlow(conversationId).value
        val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
        val history = conversation.messageNodes.take(nodeIndex).map { it.currentMessage }
        val turn = conversation.copy(messageNodes = conversation.messageNodes.take(nodeIndex))
        val storyStatus = getOrCreateSession(conversationId).storyGenerationStatus
        if (assistant.storyMode != StoryMode.LEGACY && gate && askClarificationGate(getOrCreateSession(conversationId), history)) return
        val storyContext = TransformContext(
            context, settings, assistant, model, providerManager,
            modeInjectionIds = conversation.modeInjectionIds,
            lorebookIds = conversation.lorebookIds,
            dynamicContents = conversation.dynamicPromptStates,
            characterCards = if (conversation.characterCardsEnabled) conversation.characterCards else emptyList(),
            memoryContext = storyMemoryUpdateHandler.buildPromptContext(conversation),
        )
        val plan = if (assistant.storyMode == StoryMode.LEGACY) null else planStoryTurn(turn, history, storyContext, providerSetting)
        plan?.let { storyStatus.value = StoryGenerationStatus.Writing(it) }
        val ctx = storyContext.copy(plannerOutput = plan)
        val system = conversation.customSystemPrompt?.takeIf { it.isNotBlank() }
            ?.let { listOf(UIMessage(role = MessageRole.SYSTEM, parts = listOf(UIMessagePart.Text(it)))) }.orEmpty()
        val request = inputTransformers.fold(system + history) { acc, transformer -> transformer.transform(ctx, acc) }
        val tools = storyMemoryTools.getToolsForConversation(conversationId.toString())
        val params = backgroundTextGenerationParams(model, ReasoningLevel.AUTO).copy(tools = tools)
        val workshopPlan = plan?.takeIf { assistant.storyAgentDepth == StoryAgentDepth.HEAVY }
        var messages = workshopPlan?.let { request + writeStoryWithWorkshop(turn, history, assistant, it) } ?: request
        // A reply that ends in tool calls gets their outputs (as Tool parts of the reply) and is
        // asked to go on, at most 8 rounds (none when the workshop wrote the reply).
        for (round in 1..(if (workshopPlan != null) 0 else 8)) {
            providerManager.getProviderByType(providerSetting)
                .streamText(providerSetting, messages, params)
                .collect { chunk ->
                    messages = messages.handleMessageChunk(chunk, model)
                    val reply = messages.last().takeIf { messages.size > request.size } ?: return@collect
                    updateConversation(conversationId, getConversationFlow(conversationId).value.withReplyAt(nodeIndex, reply))
                }
            val reply = messages.last().takeIf { messages.size > request.size } ?: break
            if (reply.parts.none { it is UIMessagePart.ToolCall }) break
            val parts = reply.parts.map { part ->
                if (part !is UIMessagePart.ToolCall) return@map part
                val tool = tools.firstOrNull { it.name == part.toolName }
                val output = tool?.execute(JsonInstant.parseToJsonElement(part.arguments.ifBlank { "{}" }))
                    ?: listOf(UIMessagePart.Text("Error: no tool ${part.toolName}"))
                UIMessagePart.Tool(part.toolCallId, part.toolName, part.arguments, output)
            }
            messages = messages.dropLast(1) + reply.copy(parts = parts)
            updateConversation(conversationId, getConversationFlow(conversationId).value.withReplyAt(nodeIndex, messages.last()))
        }
        val streamed = messages.last().takeIf { messages.size > request.size } ?: return
        val finished = outputTransformers.fold(listOf(streamed)) { acc, transformer -> transformer.transform(ctx, acc) }.last()
        saveConversation(conversationId, getConversationFlow(conversationId).value.withReplyAt(nodeIndex, finished))
        generateTitle(conversationId)
        if (plan != null) {
            storyStatus.value = StoryGenerationStatus.Suggesting(plan)
            generateSuggestion(conversationId, plan)
            storyStatus.value = StoryGenerationStatus.Completed(plan)
        }
        updateDynamicPrompts(conversationId)
        updateCharacterCards(conversationId)
        updateStoryMemory(conversationId)
    }

    /**
     * After a reply, a job that holds the session: updates the story memory from the latest
     * messages (the session's [ConversationSession.storyMemoryUpdateStatus] shows Updating, then
     * the outcome; a failure is listed), then, when the conversation keeps a story clock, moves
     * it and the place on as the model judges the turn (non-blank answers are saved), and last,
     * outside the LEGACY story mode, has the user's preferences analysed ([analyzePreferences]).
     */
    private fun updateStoryMemory(conversationId: Uuid) {
        launchWithConversationReference(conversationId) {
            val status = getOrCreateSession(conversationId).storyMemoryUpdateStatus
            status.value = StoryMemoryUpdateStatus.Updating
            try {
                val conversation = getConversationFlow(conversationId).value
                val settings = settingsStore.settingsFlow.value
                val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
                status.value = storyMemoryUpdateHandler.updateStoryMemory(conversationId, conversation, assistant).toStatus()
            } catch (e: kotlinx.coroutines.CancellationException) {
                status.value = StoryMemoryUpdateStatus.Canceled
                throw e
            } catch (e: Exception) {
                addError(context.getString(R.string.error_title_operation), e, conversationId)
                status.value = StoryMemoryUpdateStatus.Failed
            }
            val time = timeBaseAgent.assessTime(getConversationFlow(conversationId).value) {}
            if (time != null && (time.newStoryTime.isNotBlank() || time.newLocation.isNotBlank())) {
                val conversation = getConversationFlow(conversationId).value
                saveConversation(
                    conversationId,
                    conversation.copy(
                        currentStoryTime = time.newStoryTime.ifBlank { conversation.currentStoryTime },
                        currentLocation = time.newLocation.trim().ifBlank { conversation.currentLocation },
                    ),
                )
            }
            val conversation = getConversationFlow(conversationId).value
            val settings = settingsStore.settingsFlow.value
            val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
            if (assistant.storyMode != StoryMode.LEGACY) analyzePreferences(conversation, settings, assistant)
            checkChapterGoal(conversationId)
        }
    }

    /**
     * Starts a profile interview of the conversation (Applying meanwhile): a stored session
     * ("manual", "interviewing"), then the interviewer's first round ([askProfileClarifier]).
     */
    fun startProfileInterview(conversationId: Uuid) {
        val session = getOrCreateSession(conversationId)
        session.profileClarificationStatus.value = ProfileClarificationStatus.Applying
        launchWithConversationReference(conversationId) {
            try {
                session.loadJob?.join()
                val conversation = session.state.value
                val now = System.currentTimeMillis()
                val interview = ProfileInterviewSessionEntity(
                    id = Uuid.random().toString(),
                    conversationId = conversationId.toString(),
                    branchPath = JsonInstant.encodeToString(conversation.currentBranchPath()),
                    sourceType = "manual",
                    // Null, so that manual interviews never meet in the unique source index.
                    sourceMessageId = null,
                    reflection = "",
                    questions = "[]",
                    answerSummary = "",
                    candidatePreferences = "[]",
                    candidateChapterIntent = "",
                    riskNotes = "[]",
                    status = "interviewing",
                    createdAt = now,
                    updatedAt = now,
                )
                profileInterviewSessionRepository.upsert(interview)
                askProfileClarifier(session, interview)
            } catch (e: Exception) {
                failClarification(session, e)
            }
        }
    }

    /** Adds the user's [answer] to the interview's questions ("问：…\n答：…") and asks again. */
    fun submitProfileInterviewAnswer(conversationId: Uuid, answer: String) {
        val session = getOrCreateSession(conversationId)
        val interviewing = session.profileClarificationStatus.value as? ProfileClarificationStatus.Interviewing ?: return
        session.profileClarificationStatus.value = ProfileClarificationStatus.Applying
        launchWithConversationReference(conversationId) {
            try {
                val interview = profileInterviewSessionRepository.getById(interviewing.sessionId) ?: error("画像访谈已不存在")
                val qa = "问：${interviewing.questions.joinToString("；") { it.title }}\n答：$answer"
                val updated = interview.copy(
                    answerSummary = listOf(interview.answerSummary, qa).filter { it.isNotBlank() }.joinToString("\n"),
                    updatedAt = System.currentTimeMillis(),
                )
                profileInterviewSessionRepository.upsert(updated)
                askProfileClarifier(session, updated)
            } catch (e: Exception) {
                failClarification(session, e)
            }
        }
    }

    /**
     * One round of the interview: the chat model reads the last 12 messages, the active
     * preferences, the current intent and the answers ([ProfileClarifierOutput]); its output is
     * stored on [interview]. Ready (or no questions left): CandidateReady with the candidates as
     * "[category] preference"; else Interviewing with its questions (free input). A reply that does
     * not parse fails.
     */
    private suspend fun askProfileClarifier(session: ConversationSession, interview: ProfileInterviewSessionEntity) {
        val conversation = session.state.value
        val prompt = buildProfileClarifierPrompt(
            conversation.currentMessages.takeLast(12),
            userPreferenceMemoryRepository.listActiveByConversationId(interview.conversationId),
            currentChapterIntentOf(conversation),
            interview.answerSummary,
        )
        val output = decodeClarificationReply(ProfileClarifierOutput.serializer(), requestClarificationText(prompt))
            ?: error("画像访谈没有给出可用的结果")
        val ready = output.readyToCommit || output.questions.isEmpty()
        profileInterviewSessionRepository.upsert(
            interview.copy(
                reflection = output.reflection,
                questions = JsonInstant.encodeToString(output.questions),
                candidatePreferences = JsonInstant.encodeToString(output.candidatePreferences),
                candidateChapterIntent = output.candidateChapterIntent?.let { JsonInstant.encodeToString(it) }.orEmpty(),
                riskNotes = JsonInstant.encodeToString(output.riskNotes),
                status = if (ready) "ready" else "interviewing",
                updatedAt = System.currentTimeMillis(),
            ),
        )
        val questions = output.questions.mapIndexed { index, title ->
            ClarificationQuestion(
                id = "q${index + 1}",
                title = title,
                answerType = ClarificationAnswerType.FreeInput,
                source = ClarificationQuestionSource.Manual,
            )
        }
        session.profileClarificationStatus.value = if (ready) {
            ProfileClarificationStatus.CandidateReady(
                sessionId = interview.id,
                reflection = output.reflection,
                questions = questions,
                candidates = output.candidatePreferences.map { "[${it.category}] ${it.preference}" },
                chapterIntent = output.candidateChapterIntent,
                riskNotes = output.riskNotes,
            )
        } else {
            ProfileClarificationStatus.Interviewing(interview.id, output.reflection, questions)
        }
    }

    /**
     * Sets the goal of the current chapter (made if there is none; "" clears it) and the short goal
     * of the current chapter intent (getCurrentEntity, else a new one); a goal draft or a reached
     * goal then leaves the chapter bubble. A failure shows Failed and is listed.
     */
    fun setCurrentChapterGoal(conversationId: Uuid, goal: String) {
        val session = getOrCreateSession(conversationId)
        launchWithConversationReference(conversationId) {
            try {
                session.loadJob?.join()
                val conversation = session.state.value
                val now = System.currentTimeMillis()
                bookChapterRepository.updateGoal(currentChapterOf(conversation).id, goal.trim(), now)
                val branchPath = conversation.currentBranchPath()
                val branchPathJson = JsonInstant.encodeToString(branchPath)
                val intent = chapterIntentRepository.getCurrentEntity(conversationId.toString(), branchPathJson)
                    ?: ChapterIntentEntity(
                        id = chapterIntentId(conversationId, branchPath),
                        conversationId = conversationId.toString(),
                        branchPath = branchPathJson,
                        updatedAt = now,
                    )
                chapterIntentRepository.upsertCurrent(intent.copy(shortGoal = goal.trim(), updatedAt = now))
                val status = session.chapterProgressStatus
                if (status.value is ChapterProgressStatus.DraftReady || status.value is ChapterProgressStatus.GoalReached) {
                    status.value = ChapterProgressStatus.Idle
                }
            } catch (e: Exception) {
                failChapter(session, e)
            }
        }
    }

    /**
     * The last request after a reply: while the active chapter has a goal that says something
     * ([isWeakChapterGoalSignal]), the chat model judges from the chapter's messages whether it is
     * reached ([ChapterGoalCheckOutput]); reached shows GoalReached with its reason.
     */
    private suspend fun checkChapterGoal(conversationId: Uuid) {
        val session = getOrCreateSession(conversationId)
        val conversation = session.state.value
        val chapter = activeChapterOf(conversation) ?: return
        val goal = chapter.goal.trim()
        if (goal.isBlank() || isWeakChapterGoalSignal(goal)) return
        val reply = generateBackgroundText(buildChapterGoalCheckPrompt(goal, chapterMessagesOf(conversation, chapter)), conversationId) ?: return
        val check = decodeClarificationReply(ChapterGoalCheckOutput.serializer(), reply) ?: return
        if (check.achieved) session.chapterProgressStatus.value = ChapterProgressStatus.GoalReached(check.reason)
    }

    /** Ends the current chapter with the user's [feedback], as a job holding the session. */
    fun endCurrentChapter(conversationId: Uuid, feedback: String) {
        val session = getOrCreateSession(conversationId)
        launchWithConversationReference(conversationId) { endCurrentChapter(session, conversationId, feedback) }
    }

    /**
     * Ends the current chapter (Working "正在总结本章…"): the chat model titles and sums it up from
     * its goal, its messages and the user's [feedback] ([ChapterSummaryOutput], else
     * [fallbackChapterSummaryStatic]); the chapter is stored completed at the last message, the
     * intent's short goal is cleared, and Completed shows it. A failure shows Failed and is listed.
     */
    suspend fun endCurrentChapter(session: ConversationSession, conversationId: Uuid, feedback: String = "") {
        val status = session.chapterProgressStatus
        status.value = ChapterProgressStatus.Working("正在总结本章…")
        try {
            session.loadJob?.join()
            val conversation = session.state.value
            val chapter = currentChapterOf(conversation)
            val prompt = buildChapterSummaryPrompt(chapter.goal, chapterMessagesOf(conversation, chapter), feedback.trim())
            val summary = generateBackgroundText(prompt, conversationId)
                ?.let { decodeClarificationReply(ChapterSummaryOutput.serializer(), it) }
                ?.takeIf { it.title.isNotBlank() && it.summary.isNotBlank() }
                ?: fallbackChapterSummaryStatic(conversation, chapter)
            val now = System.currentTimeMillis()
            val completed = chapter.copy(
                title = summary.title.trim(),
                summary = summary.summary.trim(),
                endMessageId = conversation.currentMessages.lastOrNull()?.id?.toString(),
                status = "completed",
                completedAt = now,
                updatedAt = now,
            )
            bookChapterRepository.upsert(completed)
            currentChapterIntentOf(conversation)?.let { chapterIntentRepository.upsertCurrent(it.copy(shortGoal = "", updatedAt = now)) }
            status.value = ChapterProgressStatus.Completed(completed.chapterIndex, completed.title, completed.summary)
        } catch (e: Exception) {
            failChapter(session, e)
        }
    }

    /**
     * Drafts the next chapter goal (Working "正在生成章节目标草案…") from the recent messages, the
     * completed chapters' summaries and the current goal ([ChapterIntentDraft]): DraftReady with
     * its short goal. A failure, or a reply that does not parse, shows Failed and is listed.
     */
    suspend fun generateCurrentChapterDraft(conversationId: Uuid) {
        val session = getOrCreateSession(conversationId)
        val status = session.chapterProgressStatus
        status.value = ChapterProgressStatus.Working("正在生成章节目标草案…")
        try {
            session.loadJob?.join()
            val conversation = session.state.value
            val branchPath = conversation.currentBranchPath()
            val completed = bookChapterRepository.listByConversationId(conversationId.toString())
                .filter { it.status == "completed" && isBranchCompatible(it.branchPath, branchPath) }
            val goal = activeChapterOf(conversation)?.goal.orEmpty()
            val prompt = buildChapterDraftPrompt(conversation.currentMessages, completed, goal)
            val draft = decodeClarificationReply(ChapterIntentDraft.serializer(), requestClarificationText(prompt))
                ?.takeIf { it.shortGoal.isNotBlank() }
                ?: error("没有生成可用的章节目标草案")
            status.value = ChapterProgressStatus.DraftReady(draft.shortGoal.trim())
        } catch (e: Exception) {
            failChapter(session, e)
        }
    }

    /** Lists [e] and shows the chapter bubble as Failed; a stop leaves it Idle. */
    private fun failChapter(session: ConversationSession, e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) {
            session.chapterProgressStatus.value = ChapterProgressStatus.Idle
            throw e
        }
        addError(context.getString(R.string.error_title_operation), e, session.state.value.id)
        session.chapterProgressStatus.value = ChapterProgressStatus.Failed(e.message ?: e.toString())
    }

    /** The conversation with [message] as the shown message of node [nodeIndex] and no nodes after it. */
    private fun Conversation.withReplyAt(nodeIndex: Int, message: UIMessage): Conversation {
        val nodes = messageNodes.take(nodeIndex + 1).toMutableList()
        if (nodeIndex >= nodes.size) {
            nodes += MessageNode(messages = listOf(message))
        } else {
            val node = nodes[nodeIndex]
            val index = node.messages.indexOfFirst { it.id == message.id }
            val messages = if (index < 0) node.messages + message else node.messages.toMutableList().also { it[index] = message }
            nodes[nodeIndex] = node.copy(messages = messages, selectIndex = if (index < 0) messages.size - 1 else index)
        }
        return copy(messageNodes = nodes)
    }

    /** Changes the message [messageId] wherever it stands in the conversation's state. */
    private fun updateMessage(conversationId: Uuid, messageId: Uuid, change: (UIMessage) -> UIMessage) {
        val state = getOrCreateSession(conversationId).state
        state.value = state.value.copy(messageNodes = state.value.messageNodes.map { node ->
            node.copy(messages = node.messages.map { if (it.id == messageId) change(it) else it })
        })
    }

    /** The whole reply of the chat model to [prompt]; a failure is listed and gives null. */
    private suspend fun generateBackgroundText(prompt: String, conversationId: Uuid): String? = try {
        val (_, model, providerSetting) = chatModel()
        providerManager.getProviderByType(providerSetting)
            .generateText(providerSetting, listOf(UIMessage.user(prompt)), backgroundTextGenerationParams(model, ReasoningLevel.AUTO))
            .choices.firstOrNull()?.message?.toText()
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        addError(context.getString(R.string.error_title_operation), e, conversationId)
        null
    }

    /** The settings, the chosen chat model and its provider; fails when none is chosen. */
    internal fun chatModel(): Triple<Settings, Model, ProviderSetting> {
        val settings = settingsStore.settingsFlow.value
        val model = settings.getCurrentChatModel() ?: error("请先选择模型")
        val providerSetting = model.findProvider(settings.providers) ?: error("未找到模型 ${model.displayName.ifBlank { model.modelId }} 的提供商")
        return Triple(settings, model, providerSetting)
    }
}

/** How long a background update (dynamic text, character cards) may wait for the model. */
private const val BACKGROUND_UPDATE_TIMEOUT_MS = 120_000L

suspend fun ChatService.handleCharacterCardReview(
    conversationId: Uuid,
    reviewDraft: CharacterCardReviewDraft
){
    val conversation = getConversationFlow(conversationId).value
    val settings = settingsStore.settingsFlow.first()
    val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
    return handleCharacterCardReviewWorkflow(conversationId, assistant, reviewDraft)
}

/** [pending] with the candidates of [draft] that it does not hold yet; its decisions stay. */
private fun joinReviewDrafts(pending: CharacterCardReviewDraft, draft: CharacterCardReviewDraft) = pending.copy(
    keywordCandidates = pending.keywordCandidates + draft.keywordCandidates.filter { new -> pending.keywordCandidates.none { it.id == new.id } },
    fieldConflicts = pending.fieldConflicts + draft.fieldConflicts.filter { new -> pending.fieldConflicts.none { it.id == new.id } },
)

/**
 * The dynamic injections that the conversation's messages trigger, as they read now (the stored
 * dynamic text, else the entry's or card's own): the dynamic entries of the world books in use
 * (the conversation's or the assistant's, as [StoryPromptTransformer] picks them), keyed by entry
 * id, and the enabled cards whose keywords (else name and aliases) come up, keyed "cc_<card id>".
 * Each is a [DynamicPromptEdit] whose before and after are the current text.
 */
private fun triggeredDynamicEntries(conversation: Conversation, settings: Settings, assistant: Assistant): List<DynamicPromptEdit> {
    val messages = conversation.currentMessages.filter { it.role != MessageRole.SYSTEM }
    val states = conversation.dynamicPromptStates
    val lorebookIds = if (assistant.allowConversationPromptInjection) conversation.lorebookIds else assistant.lorebookIds
    val entries = settings.lorebooks
        .filter { it.enabled && it.id in lorebookIds }
        .flatMap { it.entries }
        .filter { it.dynamic && isTriggered(it, extractContextForMatching(it.scanDepth, messages)) }
        .map { entry ->
            val text = states[entry.id.toString()]?.takeIf { it.isNotBlank() } ?: entry.content
            DynamicPromptEdit(entry.id.toString(), entry.name, text, text)
        }
    val cards = if (!conversation.characterCardsEnabled) emptyList() else conversation.characterCards
        .filter { it.enabled }
        .filter { card ->
            val keywords = card.keywords.ifEmpty { listOf(card.name) + card.aliases }
            val context = extractContextForMatching(card.scanDepth, messages)
            keywords.any { context.contains(it, ignoreCase = true) }
        }
        .map { card ->
            val text = states["cc_${card.id}"] ?: characterCardPromptContent(card)
            DynamicPromptEdit("cc_${card.id}", card.name, text, text)
        }
    return entries + cards
}

/**
 * The dynamic text prompt: the triggered [entries] with their ids and texts, the latest turn, and
 * the reply's JSON shape (with unquoted placeholders, so an echo of the prompt does not parse).
 */
private fun buildDynamicPrompt(entries: List<DynamicPromptEdit>, conversation: Conversation): String = buildString {
    appendLine("下面是故事中被触发的动态设定条目。根据最新剧情，修改条目中已经不再准确的内容；没有变化的条目不要修改。")
    appendLine()
    entries.forEach { entry ->
        appendLine("[${entry.entryId}] ${entry.name}")
        appendLine(entry.before.trim())
        appendLine()
    }
    appendLine("最新剧情：")
    conversation.currentMessages.filter { it.role != MessageRole.SYSTEM }.takeLast(2).forEach {
        appendLine("[${it.role.name}] ${it.toText()}")
    }
    appendLine()
    append("只输出 JSON：{\"edits\": [{\"id\": 条目id, \"search\": 原文片段, \"replace\": 新文本}]}，不需要修改时 edits 为空列表。")
}

/** The edit blocks of a dynamic text reply ({"edits": [{"id", "search", "replace"}]}); null when it does not parse. */
private fun parseEditBlocks(reply: String): List<EditBlock>? = runCatching {
    JsonInstant.parseToJsonElement(extractJsonObjectText(reply)).jsonObject.getValue("edits").jsonArray.map { element ->
        val block = element.jsonObject
        EditBlock(
            block.getValue("id").jsonPrimitive.content,
            block["search"]?.jsonPrimitive?.content.orEmpty(),
            block.getValue("replace").jsonPrimitive.content,
        )
    }
}.getOrNull()

/**
 * [entries] with [blocks] applied in turn (a block names its entry by id or name; an empty search
 * replaces the whole text, else the first occurrence of it; a search not found changes nothing),
 * keeping those whose text changed.
 */
private fun applyEditBlocks(entries: List<DynamicPromptEdit>, blocks: List<EditBlock>): List<DynamicPromptEdit> =
    entries.map { entry ->
        val after = blocks.filter { it.id == entry.entryId || it.id == entry.name }.fold(entry.after) { text, block ->
            when {
                block.search.isEmpty() -> block.replace
                text.contains(block.search) -> text.replaceFirst(block.search, block.replace)
                else -> text
            }
        }
        entry.copy(after = after)
    }.filter { it.before != it.after }
