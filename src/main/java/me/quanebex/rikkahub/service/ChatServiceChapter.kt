package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.utils.jsonInstant

/** The id of the current chapter intent of one conversation branch, as the story memory keeps it. */
internal fun chapterIntentId(conversationId: Uuid, branchPath: List<String>): String =
    "chapter:${conversationId}:${branchPath.joinToString("|").hashCode()}"

/** The newest current chapter intent of [conversation]'s branch (stored on it or on a branch it continues), or null. */
internal suspend fun ChatService.currentChapterIntentOf(conversation: Conversation): ChapterIntentEntity? {
    val branchPath = conversation.currentBranchPath()
    return chapterIntentRepository.listByConversationId(conversation.id.toString())
        .filter { it.isCurrent && isBranchCompatible(it.branchPath, branchPath) }
        .maxByOrNull { it.updatedAt }
}

/** The "active" chapter of [conversation]'s current branch, or null. */
internal suspend fun ChatService.activeChapterOf(conversation: Conversation): BookChapterEntity? {
    val branchPath = conversation.currentBranchPath()
    return bookChapterRepository.listByConversationId(conversation.id.toString())
        .lastOrNull { it.status == "active" && isBranchCompatible(it.branchPath, branchPath) }
}

/**
 * The current chapter of [conversation]: the active one, else a new one, stored, numbered after
 * the highest index and starting after the last completed chapter's end (else at the first
 * message). An active chapter made before that message existed is given it, once it exists.
 */
internal suspend fun ChatService.currentChapterOf(conversation: Conversation): BookChapterEntity {
    val active = activeChapterOf(conversation)
    if (active?.startMessageId != null) return active
    val branchPath = conversation.currentBranchPath()
    val chapters = bookChapterRepository.listByConversationId(conversation.id.toString())
    val lastCompleted = chapters.lastOrNull { it.status == "completed" && isBranchCompatible(it.branchPath, branchPath) }
    val messages = conversation.currentMessages
    val start = if (lastCompleted == null) {
        messages.firstOrNull()
    } else {
        messages.getOrNull(messages.indexOfFirst { it.id.toString() == lastCompleted.endMessageId } + 1)
            ?.takeIf { lastCompleted.endMessageId != null }
    }
    if (active != null) return if (start == null) active else active.copy(startMessageId = start.id.toString()).also { bookChapterRepository.upsert(it) }
    val now = System.currentTimeMillis()
    val chapter = BookChapterEntity(
        chapterIndex = (chapters.maxOfOrNull { it.chapterIndex } ?: 0) + 1,
        createdAt = now,
        updatedAt = now,
        id = Uuid.random().toString(),
        conversationId = conversation.id.toString(),
        branchPath = jsonInstant.encodeToString(branchPath),
        startMessageId = start?.id?.toString(),
    )
    bookChapterRepository.upsert(chapter)
    return chapter
}

/**
 * The messages of [chapter] in [conversation]: from its start message, else after the end of the
 * chapter before it, else all.
 */
internal suspend fun ChatService.chapterMessagesOf(conversation: Conversation, chapter: BookChapterEntity): List<UIMessage> {
    val messages = conversation.currentMessages.filter { it.role != MessageRole.SYSTEM }
    val start = chapter.startMessageId?.let { id -> messages.indexOfFirst { it.id.toString() == id } }?.takeIf { it >= 0 }
        ?: bookChapterRepository.listByConversationId(conversation.id.toString())
            .lastOrNull { it.chapterIndex < chapter.chapterIndex && it.endMessageId != null }
            ?.let { previous -> messages.indexOfFirst { it.id.toString() == previous.endMessageId } + 1 }
        ?: 0
    return messages.drop(start)
}

/** The lines of [messages], "[ROLE] text", each cut to [limit] characters. */
private fun transcriptOf(messages: List<UIMessage>, limit: Int): String =
    messages.joinToString("\n") { "[${it.role.name}] ${it.summaryAsText().take(limit)}" }

/**
 * The profile interview's request: the last 12 [messages], the active [preferences], the current
 * [intent] and the [answers] so far, with the reply's JSON shape in unquoted placeholders (an echo
 * of the prompt does not parse).
 */
internal fun buildProfileClarifierPrompt(
    messages: List<UIMessage>,
    preferences: List<UserPreferenceMemoryEntity>,
    intent: ChapterIntentEntity?,
    answers: String,
): String = buildString {
    appendLine("你是互动小说的用户画像访谈 Agent。根据最近剧情、已有画像和用户的回答，了解用户对故事的偏好（节奏、感情线、题材、禁忌等）与本章想达成的目标。")
    appendLine("信息还不够时提出至多3个问题；足够时 readyToCommit 为 true，给出候选画像偏好和本章意图。")
    appendLine("只输出一个 JSON 对象，不要 markdown，不要解释：")
    appendLine("{\"reflection\": 你对用户偏好的理解, \"questions\": [问题], \"candidatePreferences\": [{\"category\": 类别, \"preference\": 偏好, \"applicability\": 适用范围}], \"candidateChapterIntent\": {\"shortGoal\": 本章目标, \"requiredBeats\": [必经剧情点], \"pacingState\": 节奏}, \"readyToCommit\": 是否可以写入（true/false）, \"riskNotes\": [风险提示]}")
    appendLine()
    appendLine("最近对话：")
    appendLine(transcriptOf(messages.filter { it.role != MessageRole.SYSTEM }.takeLast(12), 400))
    if (preferences.isNotEmpty()) appendLine("已有画像偏好：")
    preferences.forEach { appendLine("- ${it.category.ifBlank { it.preferenceType }}：${it.preference.ifBlank { it.summary }}") }
    intent?.let { appendLine("当前章节意图：shortGoal：${it.shortGoal}；pacingState：${it.pacingState}") }
    if (answers.isNotBlank()) {
        appendLine("用户已回答：")
        appendLine(answers)
    }
}.trim()

/** The goal check's request: the chapter [goal] and its [messages], with the reply's shape in unquoted placeholders. */
internal fun buildChapterGoalCheckPrompt(goal: String, messages: List<UIMessage>): String = buildString {
    appendLine("判断本章目标是否已经在剧情中达成。只输出一个 JSON 对象，不要 markdown，不要解释：")
    appendLine("{\"achieved\": 是否达成（true/false）, \"reason\": 理由}")
    appendLine()
    appendLine("本章目标：$goal")
    appendLine("本章剧情：")
    append(transcriptOf(messages.takeLast(12), 400))
}

/**
 * The chapter summary's request: the chapter [goal], its [messages] and the user's [feedback]
 * ("用户反馈：…", when given), with the reply's shape in unquoted placeholders.
 */
internal fun buildChapterSummaryPrompt(goal: String, messages: List<UIMessage>, feedback: String): String = buildString {
    appendLine("为互动小说的这一章起标题并写摘要。只输出一个 JSON 对象，不要 markdown，不要解释：")
    appendLine("{\"title\": 章节标题（不超过12个字）, \"summary\": 本章摘要（不超过200字）}")
    appendLine()
    if (goal.isNotBlank()) appendLine("本章目标：$goal")
    if (feedback.isNotBlank()) appendLine("用户反馈：$feedback")
    appendLine("本章剧情：")
    append(transcriptOf(messages, 400))
}

/**
 * The goal draft's request: the recent [messages], the [summaries] of the completed chapters and
 * the current [goal], with the reply's shape (a chapter intent) in unquoted placeholders.
 */
internal fun buildChapterDraftPrompt(messages: List<UIMessage>, summaries: List<BookChapterEntity>, goal: String): String = buildString {
    appendLine("根据前情和最近剧情，为互动小说的下一段剧情拟一个短期章节目标。只输出一个 JSON 对象，不要 markdown，不要解释：")
    appendLine("{\"shortGoal\": 章节目标, \"requiredBeats\": [必经剧情点], \"openQuestions\": [悬而未决的问题]}")
    appendLine()
    if (summaries.isNotEmpty()) appendLine("已完成的章节：")
    summaries.forEach { appendLine("第${it.chapterIndex}章 ${it.title}：${it.summary}") }
    if (goal.isNotBlank()) appendLine("当前目标：$goal")
    appendLine("最近剧情：")
    append(transcriptOf(messages.filter { it.role != MessageRole.SYSTEM }.takeLast(8), 400))
}
