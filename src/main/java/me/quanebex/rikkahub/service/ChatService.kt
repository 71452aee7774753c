package me.quanebex.rikkahub.service

import me.quanebex.ai.core.MessageRole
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
import me.quanebex.rikkahub.data.ai.transformers.ThinkTagTransformer
import me.quanebex.rikkahub.data.ai.transformers.TimeReminderTransformer
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.ClarificationEditChange
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.utils.JsonInstant

val inputTransformers by lazy {
    listOf<InputMessageTransformer>(
        TimeReminderTransformer,
        TimeReminderTransformer,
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
private fun clarificationChangeKey(change: ClarificationEditChange): String =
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

private fun StoryMemoryUpdateOutcome.toStatus(): StoryMemoryUpdateStatus = when (this) {
    StoryMemoryUpdateOutcome.Skipped -> StoryMemoryUpdateStatus.Skipped
    StoryMemoryUpdateOutcome.Failed -> StoryMemoryUpdateStatus.Failed
    StoryMemoryUpdateOutcome.Timeout -> StoryMemoryUpdateStatus.Timeout
    is StoryMemoryUpdateOutcome.Updated -> StoryMemoryUpdateStatus.Updated(context)
}
