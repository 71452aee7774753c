package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.update
import kotlinx.serialization.DeserializationStrategy
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.ai.transformers.carefulGranularityLabel
import me.quanebex.rikkahub.data.model.CarefulPacingGranularity
import me.quanebex.rikkahub.data.model.ClarificationAgentState
import me.quanebex.rikkahub.data.model.ClarificationEditChange
import me.quanebex.rikkahub.data.model.ClarificationEditDraft
import me.quanebex.rikkahub.data.model.ClarificationEditTargetType
import me.quanebex.rikkahub.data.model.ClarificationGateOutput
import me.quanebex.rikkahub.data.model.ClarificationQuestion
import me.quanebex.rikkahub.data.model.ClarificationQuestionSource
import me.quanebex.rikkahub.data.model.ClarificationUndoRecord
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryPacingMode
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.utils.JsonInstant
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * The clarification gate before a story turn: unless the agent's proactive switch is off, the chat
 * model judges whether the user's input (the last user message of [history]) needs a question
 * first, given the last 6 messages, the pacing and the current intent guess. When it asks, its
 * questions (else one made of its top-level fields) become QuestionReady, resumed at the user
 * message, and true is returned: the turn stops. Otherwise (a reply that does not parse too) the
 * turn goes on; a failed request is listed and shows Failed.
 */
internal suspend fun ChatService.askClarificationGate(session: ConversationSession, history: List<UIMessage>): Boolean {
    val state = session.clarificationAgentState.value
    if (!state.proactiveEnabled) return false
    val user = history.lastOrNull { it.role == MessageRole.USER } ?: return false
    val reply = try {
        requestClarificationText(buildClarificationGatePrompt(user.toText(), history, state))
    } catch (e: Exception) {
        failClarification(session, e)
        return false
    }
    val gate = decodeClarificationReply(ClarificationGateOutput.serializer(), reply) ?: return false
    if (gate.intentGuess.isNotBlank()) session.clarificationAgentState.update { it.copy(currentIntentGuess = gate.intentGuess) }
    if (!gate.shouldAsk) return false
    val source = if (state.pacingMode == StoryPacingMode.Careful) ClarificationQuestionSource.CarefulMode else ClarificationQuestionSource.UserInput
    val questions = gate.questions.ifEmpty {
        listOf(
            ClarificationQuestion(
                title = gate.title,
                description = gate.description,
                level = gate.level,
                answerType = gate.answerType,
                options = gate.options,
                allowFreeInput = gate.allowFreeInput,
            ),
        )
    }.mapIndexed { index, question ->
        question.copy(id = question.id.ifBlank { "q${index + 1}" }, source = source, resumeGateKey = user.id.toString())
    }
    session.profileClarificationStatus.value = ProfileClarificationStatus.QuestionReady(
        question = questions.first(),
        questions = ArrayList(questions.drop(1)),
        reason = gate.reason,
        suggestCarefulMode = gate.suggestCarefulMode,
    )
    return true
}

/**
 * Answers the pending question with [value]: records "问：<title> 答：<value>", keeps
 * "<title>：<value>" as the guidance of the next plans, and goes on to the next question, else
 * resumes the stopped turn.
 */
fun ChatService.answerClarificationQuestion(conversationId: Uuid, value: String) {
    val session = getOrCreateSession(conversationId)
    val ready = session.profileClarificationStatus.value as? ProfileClarificationStatus.QuestionReady ?: return
    ChatService.pushClarificationRecord(session, "问：${ready.question.title} 答：$value")
    session.clarificationAgentState.update { it.copy(lastGuidance = "${ready.question.title}：$value") }
    nextClarificationQuestion(session, conversationId, ready)
}

/** Skips the pending question (recorded "跳过：<title>"), as [answerClarificationQuestion] goes on. */
fun ChatService.skipClarificationQuestion(conversationId: Uuid) {
    val session = getOrCreateSession(conversationId)
    val ready = session.profileClarificationStatus.value as? ProfileClarificationStatus.QuestionReady ?: return
    ChatService.pushClarificationRecord(session, "跳过：${ready.question.title}")
    nextClarificationQuestion(session, conversationId, ready)
}

/** The next of [ready]'s questions; after the last, Idle and the turn resumes at its user message's node. */
private fun ChatService.nextClarificationQuestion(
    session: ConversationSession,
    conversationId: Uuid,
    ready: ProfileClarificationStatus.QuestionReady,
) {
    if (ready.questions.isNotEmpty()) {
        session.profileClarificationStatus.value = ready.copy(question = ready.questions.first(), questions = ArrayList(ready.questions.drop(1)))
        return
    }
    session.profileClarificationStatus.value = ProfileClarificationStatus.Idle
    val index = session.state.value.messageNodes.indexOfFirst { node ->
        node.messages.any { it.id.toString() == ready.question.resumeGateKey }
    }
    if (index >= 0) resumeStoryTurn(conversationId, index + 1)
}

/** Turns the agent's questions before story turns on or off. */
fun ChatService.setClarificationAgentEnabled(conversationId: Uuid, enabled: Boolean) {
    val session = getOrCreateSession(conversationId)
    session.clarificationAgentState.update { it.copy(proactiveEnabled = enabled) }
    ChatService.pushClarificationRecord(session, if (enabled) "已开启主动澄清。" else "已关闭主动澄清。")
}

/**
 * Sets the pacing of the next plans: [careful] or normal, the [granularity] (a
 * [CarefulPacingGranularity] name; another text keeps the current one) and the [customRule].
 */
fun ChatService.setClarificationPacing(conversationId: Uuid, granularity: String, customRule: String, careful: Boolean) {
    val session = getOrCreateSession(conversationId)
    session.clarificationAgentState.update { state ->
        state.copy(
            pacingMode = if (careful) StoryPacingMode.Careful else StoryPacingMode.Normal,
            granularity = CarefulPacingGranularity.entries.firstOrNull { it.name == granularity } ?: state.granularity,
            customGranularity = customRule,
        )
    }
    val state = session.clarificationAgentState.value
    ChatService.pushClarificationRecord(
        session,
        if (careful) "推进模式：谨慎推进（${carefulGranularityLabel(state.granularity)}）" else "推进模式：正常推进",
    )
}

/**
 * The user's instruction [text] to the agent (Applying meanwhile): the chat model drafts the
 * edits it asks for from the last assistant message, the cards, the current chapter intent, the
 * active preferences, the dynamic texts and the next options. No change: the text becomes the
 * guidance of the next plans (Completed); else the draft waits for the user's choice
 * (ModificationDraftReady). A failure, or a reply that does not parse, is listed and shows Failed.
 */
fun ChatService.submitClarificationInstruction(conversationId: Uuid, text: String) {
    val session = getOrCreateSession(conversationId)
    ChatService.pushClarificationRecord(session, "指引：$text")
    session.profileClarificationStatus.value = ProfileClarificationStatus.Applying
    launchWithConversationReference(conversationId) {
        try {
            session.loadJob?.join()
            val conversation = session.state.value
            val prompt = buildClarificationEditPrompt(text, conversation)
            val draft = decodeClarificationReply(ClarificationEditDraft.serializer(), requestClarificationText(prompt))
                ?: error("澄清 Agent 没有给出可用的修改草案")
            if (draft.changes.isEmpty()) {
                session.clarificationAgentState.update { it.copy(lastGuidance = text) }
                session.profileClarificationStatus.value = ProfileClarificationStatus.Completed("已记录澄清指引。")
            } else {
                session.profileClarificationStatus.value =
                    ProfileClarificationStatus.ModificationDraftReady(draft.copy(id = draft.id.ifBlank { Uuid.random().toString() }))
            }
        } catch (e: Exception) {
            failClarification(session, e)
        }
    }
}

/**
 * Applies the changes of the pending draft whose [clarificationChangeKey] is selected in
 * [selectedIds]; a change whose target is not found, or whose old sentence the message does not
 * hold, is left out. The real old values of those applied are pushed as one undo record.
 */
fun ChatService.confirmClarificationModification(conversationId: Uuid, selectedIds: Map<String, Boolean>) {
    val session = getOrCreateSession(conversationId)
    val draft = (session.profileClarificationStatus.value as? ProfileClarificationStatus.ModificationDraftReady)?.draft ?: return
    session.profileClarificationStatus.value = ProfileClarificationStatus.Applying
    launchWithConversationReference(conversationId) {
        try {
            session.loadJob?.join()
            val applied = draft.changes
                .filter { selectedIds[clarificationChangeKey(it)] == true }
                .mapNotNull { applyClarificationChange(conversationId, draft, it) }
            if (applied.isNotEmpty()) {
                val record = ClarificationUndoRecord(
                    id = Uuid.random().toString(),
                    taskId = draft.id,
                    reason = draft.reason,
                    createdAt = System.currentTimeMillis(),
                    changes = applied,
                )
                session.clarificationUndoStack.update { listOf(record) + it }
            }
            session.clarificationAgentState.update { it.copy(undoCount = session.clarificationUndoStack.value.size) }
            session.profileClarificationStatus.value = ProfileClarificationStatus.Completed("已应用 ${applied.size} 处修改。")
        } catch (e: Exception) {
            failClarification(session, e)
        }
    }
}

/** Writes back the old values of [record]'s changes, last first, and takes it off the undo stack. */
suspend fun ChatService.undoLastClarificationEdit(record: ClarificationUndoRecord, session: ConversationSession, conversationId: Uuid) {
    try {
        session.loadJob?.join()
        record.changes.asReversed().forEach { writeClarificationTarget(conversationId, it, it.oldValue) }
        session.clarificationUndoStack.update { it - record }
        session.clarificationAgentState.update { it.copy(undoCount = session.clarificationUndoStack.value.size) }
        session.profileClarificationStatus.value = ProfileClarificationStatus.Completed("已撤销上次澄清修改。")
    } catch (e: Exception) {
        failClarification(session, e)
    }
}

/**
 * Applies [change] of [draft]: its target as found now, with the whole old and new values, or null
 * when nothing is changed. An assistant message changes one of its sentences, or with no old value
 * is rewritten by the chat model; the next options change the one item, else become the new lines.
 */
private suspend fun ChatService.applyClarificationChange(
    conversationId: Uuid,
    draft: ClarificationEditDraft,
    change: ClarificationEditChange,
): ClarificationEditChange? {
    val target = resolveClarificationTarget(conversationId, change) ?: return null
    val current = target.oldValue
    val value = when (change.targetType) {
        ClarificationEditTargetType.AssistantMessage -> if (change.oldValue.isBlank()) {
            val prompt = buildClarificationRewritePrompt(current, change.newValue.ifBlank { draft.reason })
            decodeClarificationReply(ClarificationMessageEditOutput.serializer(), requestClarificationText(prompt))
                ?.revisedText?.takeIf { it.isNotBlank() }
                ?: error("澄清 Agent 没有给出可用的改写")
        } else {
            if (change.oldValue.trim() !in splitClarificationSentencesForSafetyShared(current)) return null
            current.replaceFirst(change.oldValue.trim(), change.newValue)
        }

        ClarificationEditTargetType.NextOptions -> {
            val options = current.lines()
            if (change.oldValue in options) {
                options.joinToString("\n") { if (it == change.oldValue) change.newValue else it }
            } else {
                change.newValue
            }
        }

        else -> change.newValue
    }
    writeClarificationTarget(conversationId, target, value)
    return target.copy(newValue = value)
}

/**
 * [change] pointed at its target as it stands now (its id and field resolved, oldValue the whole
 * current value), or null when there is none. A targetId that names nothing falls back to the last
 * assistant message, the current chapter intent, or the card of that name.
 */
private suspend fun ChatService.resolveClarificationTarget(conversationId: Uuid, change: ClarificationEditChange): ClarificationEditChange? {
    val conversation = getConversationFlow(conversationId).value
    val id = conversationId.toString()
    val targetId = change.targetId.trim()
    return when (change.targetType) {
        ClarificationEditTargetType.AssistantMessage -> {
            val message = conversation.currentMessages.firstOrNull { it.id.toString() == targetId }
                ?: conversation.currentMessages.lastOrNull { it.role == MessageRole.ASSISTANT }
                ?: return null
            change.copy(targetId = message.id.toString(), oldValue = message.toText())
        }

        ClarificationEditTargetType.CharacterCard -> {
            val card = conversation.characterCards.firstOrNull { it.id.toString() == targetId }
                ?: conversation.characterCards.firstOrNull { it.name == targetId }
                ?: return null
            val field = CharacterCardField.fromTarget(change.field) ?: return null
            change.copy(targetId = card.id.toString(), field = field.key, oldValue = field.read(card))
        }

        ClarificationEditTargetType.StoryMemory -> {
            storyEventRepository.listByIds(listOf(targetId)).firstOrNull()
                ?.let { return change.copy(field = "summary", oldValue = it.summary) }
            relationshipFactRepository.listCurrentByConversationId(id).firstOrNull { it.id == targetId }
                ?.let { return change.copy(field = "summary", oldValue = it.summary) }
            sceneStateRepository.listByConversationId(id).firstOrNull { it.id == targetId }
                ?.let { change.copy(field = "situationSummary", oldValue = it.situationSummary) }
        }

        ClarificationEditTargetType.UserProfile -> userPreferenceMemoryRepository.listByConversationId(id)
            .firstOrNull { it.id == targetId }
            ?.let { change.copy(field = "preference", oldValue = it.preference) }

        ClarificationEditTargetType.ChapterIntent -> {
            val intent = chapterIntentRepository.listByConversationId(id).firstOrNull { it.id == targetId }
                ?: currentClarificationIntent(conversation)
                ?: return null
            when (change.field) {
                "shortGoal" -> change.copy(targetId = intent.id, oldValue = intent.shortGoal)
                "pacingState" -> change.copy(targetId = intent.id, oldValue = intent.pacingState)
                else -> null
            }
        }

        ClarificationEditTargetType.DynamicLorebook -> change.copy(oldValue = conversation.dynamicPromptStates[targetId].orEmpty())

        ClarificationEditTargetType.NextOptions -> change.copy(oldValue = conversation.chatSuggestions.joinToString("\n"))
    }
}

/** Writes [value] into the target of [change] (as [resolveClarificationTarget] resolved it) and saves. */
private suspend fun ChatService.writeClarificationTarget(conversationId: Uuid, change: ClarificationEditChange, value: String) {
    val conversation = getConversationFlow(conversationId).value
    val id = conversationId.toString()
    val now = System.currentTimeMillis()
    when (change.targetType) {
        ClarificationEditTargetType.AssistantMessage -> saveConversation(
            conversationId,
            conversation.copy(messageNodes = conversation.messageNodes.map { node ->
                node.copy(messages = node.messages.map { if (it.id.toString() == change.targetId) it.withClarificationText(value) else it })
            }),
        )

        ClarificationEditTargetType.CharacterCard -> {
            val field = CharacterCardField.fromTarget(change.field) ?: return
            saveConversation(
                conversationId,
                conversation.copy(characterCards = conversation.characterCards.map {
                    if (it.id.toString() == change.targetId) field.write(it, value) else it
                }),
            )
        }

        ClarificationEditTargetType.StoryMemory -> when (change.field) {
            "situationSummary" -> sceneStateRepository.listByConversationId(id).firstOrNull { it.id == change.targetId }
                ?.let { sceneStateRepository.replace(it.copy(situationSummary = value, updatedAt = now)) }

            else -> {
                storyEventRepository.listByIds(listOf(change.targetId)).firstOrNull()
                    ?.let { storyEventRepository.upsertAll(listOf(it.copy(summary = value, updatedAt = now))) }
                relationshipFactRepository.listCurrentByConversationId(id).firstOrNull { it.id == change.targetId }
                    ?.let { relationshipFactRepository.applyMergePlan(emptyList(), listOf(it.copy(summary = value, updatedAt = now)), now) }
            }
        }

        ClarificationEditTargetType.UserProfile -> userPreferenceMemoryRepository.listByConversationId(id)
            .firstOrNull { it.id == change.targetId }
            ?.let { userPreferenceMemoryRepository.upsertAll(listOf(it.copy(preference = value, updatedAt = now))) }

        ClarificationEditTargetType.ChapterIntent -> chapterIntentRepository.listByConversationId(id)
            .firstOrNull { it.id == change.targetId }
            ?.let {
                chapterIntentRepository.upsertCurrent(
                    if (change.field == "pacingState") it.copy(pacingState = value, updatedAt = now) else it.copy(shortGoal = value, updatedAt = now),
                )
            }

        ClarificationEditTargetType.DynamicLorebook -> saveConversation(
            conversationId,
            conversation.copy(dynamicPromptStates = conversation.dynamicPromptStates + (change.targetId to value)),
        )

        ClarificationEditTargetType.NextOptions -> saveConversation(
            conversationId,
            conversation.copy(chatSuggestions = value.lines().filter { it.isNotBlank() }),
        )
    }
}

/** The message with [text] as its text (in place of its first text part; other text parts go). */
private fun UIMessage.withClarificationText(text: String): UIMessage {
    val first = parts.indexOfFirst { it is UIMessagePart.Text }
    return copy(parts = parts.filterIndexed { index, part -> part !is UIMessagePart.Text || index == first }
        .map { if (it is UIMessagePart.Text) it.copy(text = text) else it })
}

/** The current chapter intent of [conversation]'s branch, as the story memory keeps it. */
private suspend fun ChatService.currentClarificationIntent(conversation: Conversation) =
    chapterIntentRepository.getCurrentEntity(conversation.id.toString(), jsonInstant.encodeToString(conversation.currentBranchPath()))

/** The chat model's whole reply to [prompt] (asked as [ChatService.generateTitle] asks); a failure throws. */
internal suspend fun ChatService.requestClarificationText(prompt: String): String {
    val (_, model, providerSetting) = chatModel()
    return providerManager.getProviderByType(providerSetting)
        .generateText(providerSetting, listOf(UIMessage.user(prompt)), backgroundTextGenerationParams(model, ReasoningLevel.AUTO))
        .choices.firstOrNull()?.message?.toText().orEmpty()
}

/** The JSON object of [reply] as [deserializer] reads it; null when it does not parse. */
internal fun <T> decodeClarificationReply(deserializer: DeserializationStrategy<T>, reply: String): T? =
    runCatching { JsonInstant.decodeFromString(deserializer, extractJsonObject(reply)) }.getOrNull()

/** Lists [e] and shows the agent's status as Failed; a stop leaves the status Idle. */
internal fun ChatService.failClarification(session: ConversationSession, e: Exception) {
    if (e is kotlinx.coroutines.CancellationException) {
        session.profileClarificationStatus.value = ProfileClarificationStatus.Idle
        throw e
    }
    addError(context.getString(R.string.error_title_operation), e, session.state.value.id)
    session.profileClarificationStatus.value = ProfileClarificationStatus.Failed(e.message ?: e.toString())
}

/**
 * The gate's request: whether to ask before the turn, the reply's JSON shape (unquoted
 * placeholders, so an echo of the prompt does not parse), the user's input, the last 6 messages,
 * the pacing and the current intent guess.
 */
private fun buildClarificationGatePrompt(input: String, history: List<UIMessage>, state: ClarificationAgentState): String = buildString {
    appendLine("你是互动小说的澄清 Agent。在写本轮正文之前，判断用户本轮输入是否需要先向用户确认：只有输入的歧义会明显改变剧情走向时才提问，否则不要打断。")
    appendLine("谨慎推进时，在按控制粒度需要用户决定的地方提问。")
    appendLine("只输出一个 JSON 对象，不要 markdown，不要解释：")
    appendLine("{\"shouldAsk\": 是否提问（true/false）, \"level\": Light 或 Critical, \"title\": 问题, \"description\": 说明, \"answerType\": YesNo / Choice / ChoiceWithFreeInput / FreeInput, \"options\": [{\"label\": 选项}], \"reason\": 提问原因, \"suggestCarefulMode\": 是否建议进入谨慎推进（true/false）, \"intentGuess\": 对用户意图的猜测}")
    appendLine()
    appendLine("用户本轮输入：$input")
    appendLine("最近对话：")
    history.filter { it.role != MessageRole.SYSTEM }.takeLast(6).forEach { appendLine("[${it.role.name}] ${it.summaryAsText().take(400)}") }
    if (state.pacingMode == StoryPacingMode.Careful) {
        append("推进模式：谨慎推进，控制粒度：").appendLine(carefulGranularityLabel(state.granularity))
        if (state.customGranularity.isNotBlank()) appendLine("自定义谨慎规则：${state.customGranularity}")
    } else {
        appendLine("推进模式：正常推进")
    }
    if (state.currentIntentGuess.isNotBlank()) appendLine("当前意图猜测：${state.currentIntentGuess}")
}.trim()

/**
 * The edit request: the user's [instruction], the targets it may change with their ids (the last
 * assistant message, the cards' fields, the current chapter intent, the active preferences, the
 * dynamic texts, the next options), and the draft's JSON shape in unquoted placeholders.
 */
private suspend fun ChatService.buildClarificationEditPrompt(instruction: String, conversation: Conversation): String = buildString {
    val id = conversation.id.toString()
    appendLine("你是互动小说的澄清 Agent。用户对已经写出的内容给出了指引。判断要修改哪些内容，给出修改草案；只是对后续剧情的指引、不需要改动已有内容时，changes 为空列表。")
    appendLine("AssistantMessage 的 oldValue 必须是上一条回复中完整的一句原文，newValue 是替换它的句子；oldValue 为空时整条回复按指引重写。其他目标的 newValue 是该字段的新全文。")
    appendLine("只输出一个 JSON 对象，不要 markdown，不要解释：")
    appendLine("{\"reason\": 修改原因, \"changes\": [{\"targetType\": AssistantMessage / CharacterCard / StoryMemory / UserProfile / ChapterIntent / DynamicLorebook / NextOptions, \"targetId\": 目标id, \"field\": 字段, \"oldValue\": 原文, \"newValue\": 新文本}]}")
    appendLine()
    appendLine("用户指引：$instruction")
    conversation.currentMessages.lastOrNull { it.role == MessageRole.ASSISTANT }?.let {
        appendLine("上一条回复（AssistantMessage，id ${it.id}）：")
        appendLine(it.toText())
    }
    if (conversation.characterCards.isNotEmpty()) appendLine("角色卡（CharacterCard，field 为字段名）：")
    conversation.characterCards.forEach { card ->
        appendLine("- [${card.id}] ${card.name}")
        CharacterCardField.entries.forEach { field -> appendLine("  ${field.key}（${field.label}）：${field.read(card)}") }
    }
    currentClarificationIntent(conversation)?.let {
        appendLine("当前章节意图（ChapterIntent，id ${it.id}）：shortGoal：${it.shortGoal}；pacingState：${it.pacingState}")
    }
    val preferences = userPreferenceMemoryRepository.listActiveByConversationId(id)
    if (preferences.isNotEmpty()) appendLine("用户偏好（UserProfile）：")
    preferences.forEach { appendLine("- [${it.id}] ${it.preference.ifBlank { it.summary }}") }
    if (conversation.dynamicPromptStates.isNotEmpty()) appendLine("动态设定（DynamicLorebook）：")
    conversation.dynamicPromptStates.forEach { (key, text) -> appendLine("- [$key] $text") }
    if (conversation.chatSuggestions.isNotEmpty()) appendLine("下一步选项（NextOptions）：")
    conversation.chatSuggestions.forEach { appendLine("- $it") }
}.trim()

/** The rewrite request of a whole message [text] by [direction], with the reply's JSON shape in unquoted placeholders. */
private fun buildClarificationRewritePrompt(text: String, direction: String): String = buildString {
    appendLine("按修改要求重写下面这条回复，只改要求涉及的地方，其余保持原文。")
    appendLine("只输出一个 JSON 对象，不要 markdown，不要解释：{\"revisedText\": 重写后的全文, \"reason\": 修改说明}")
    appendLine()
    appendLine("修改要求：$direction")
    appendLine("原回复：")
    append(text)
}
