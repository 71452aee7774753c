/*
 * Keeps a conversation's character cards in step with the story. It asks the chat model for
 * search/replace edits to card fields and for new characters, then normalizes the reply before
 * anything is stored. updateCharacterCards builds the prompt, runs generate under a timeout and
 * decodes the JSON. It hands each card's edits to buildPatch, which applies them in order and
 * sends each field through normalizeField to either the relationship normalizer or the snapshot
 * normalizer. Changes whose new text shares too little with the old, as measured by
 * shouldReviewCharacterStateConflict, and unknown keywords are held back in a review draft instead
 * of being written. applyReviewDraft later writes the decided values and merges accepted keywords
 * through mergeCharacterKeywords, which shares its filtering with alias merging via
 * sanitizeCharacterKeywordTerms.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.CharacterCardEdit
import me.quanebex.rikkahub.data.model.CharacterCardUpdateResponse
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * Whole terms refused as keywords, matched exactly against the trimmed, lowercased term, so an
 * entry only blocks a candidate that equals it, not one that contains it.
 */
private val FORBIDDEN_KEYWORDS = setOf(
    "她",
    "他",
    "它",
    "你",
    "我",
    "我们",
    "他们",
    "她们",
    "它们",
    "少女",
    "男孩",
    "女孩",
    "女人",
    "男人",
    "学生",
    "老师",
    "朋友",
    "敌人",
    "贵族",
    "小姐",
    "先生",
    "夫人",
    "对方",
    "那个人",
    "这个人",
    "someone",
    "girl",
    "boy",
    "woman",
    "man",
    "teacher",
    "student",
    "friend",
    "enemy",
    "person",
    "npc",
    "character",
)

/**
 * Substrings that refuse a keyword wherever they occur, matched case-insensitively, so any term
 * containing npc in any case is rejected even though it is not in the exact set.
 */
private val FORBIDDEN_KEYWORD_FRAGMENTS = listOf(
    "黑发",
    "金发",
    "银发",
    "红发",
    "蓝发",
    "长发",
    "短发",
    "少女",
    "男孩",
    "女孩",
    "女人",
    "男人",
    "学生",
    "老师",
    "贵族",
    "角色",
    "npc",
    "scene",
    "location",
)

/**
 * Hints that a segment describes a lasting relationship; summarizeRelationshipBody trims each
 * entry before matching, so the padded English entries match as plain substrings, not whole words.
 */
private val RELATIONSHIP_STABLE_HINTS = listOf(
    "关系",
    "敌对",
    "仇视",
    "厌恶",
    "警惕",
    "戒备",
    "试探",
    "对立",
    "竞争",
    " rival ",
    "盟友",
    "同盟",
    "合作",
    "同伴",
    "伙伴",
    "朋友",
    "友善",
    "信任",
    "依赖",
    "亲近",
    "亲密",
    "爱慕",
    "暧昧",
    "忠诚",
    "服从",
    "支配",
    "顺从",
    "保护",
    "庇护",
    "师生",
    "同学",
    "室友",
    "家人",
    "血亲",
    "恋人",
    "未婚夫",
    "未婚妻",
    "上下级",
    "主从",
    "尊敬",
    "疏离",
    " distrust ",
    " trust ",
    " ally ",
    " enemy ",
)

/**
 * Scene and body-detail hints; a segment carrying three or more of them is dropped by
 * summarizeRelationshipBody whatever its relationship hints.
 */
private val RELATIONSHIP_NOISE_HINTS = listOf(
    "走",
    "跑",
    "站",
    "坐",
    "躺",
    "看向",
    "抬手",
    "伸手",
    "握住",
    "推开",
    "来到",
    "回到",
    "进入",
    "教室",
    "走廊",
    "房间",
    "窗边",
    "门边",
    "地板",
    "床上",
    "裙",
    "外套",
    "丝袜",
    "鞋",
    "手套",
    "头发",
    "表情",
    "嘴角",
    "呼吸",
    "汗",
    "伤口",
)

/**
 * Event and narration hints; one of them stops a segment from passing on a single relationship
 * hint unless the segment is at most 20 characters, and two of them drop it outright.
 */
private val RELATIONSHIP_EVENT_NOISE_HINTS = listOf(
    "刚刚",
    "这次",
    "当时",
    "随后",
    "然后",
    "过程中",
    "这一幕",
    "全程",
    "目睹",
    "看到",
    "听到",
    "说",
    "回应",
    "提及",
    "确认了",
    "发生了",
    "发生关系",
    "肉体关系",
    "接触",
    "汇合",
    "走向",
    "停下",
    "转身",
    "靠近",
)

private val RELATIONSHIP_REVERSAL_GROUPS = listOf(
    setOf("敌对", "仇视", "厌恶", "对立"),
    setOf("信任", "朋友", "友善", "同伴", "亲近", "亲密"),
    setOf("忠诚", "服从", "顺从"),
    setOf("警惕", "戒备", "试探"),
)

/**
 * Trims each term, drops those isAllowedCharacterKeywordCandidate refuses, and removes exact
 * duplicates keeping first order; duplicates differing only by case both survive, e.g. [" Ab ",
 * "ab", "Ab"] gives ["Ab", "ab"].
 */
internal fun sanitizeCharacterKeywordTerms(rawTerms: List<String>): List<String> {
    return rawTerms
        .map { it.trim() }
        .filter(::isAllowedCharacterKeywordCandidate)
        .distinct()
}

/**
 * Returns the keyword itself followed by its pieces split at middle dots, periods and whitespace,
 * e.g. "A·B" gives ["A·B", "A", "B"]; the linked set drops repeats, so a keyword without
 * separators yields just itself.
 */
internal fun expandKeywords(keyword: String): List<String> {
    val terms = linkedSetOf<String>()
    terms.add(keyword)
    keyword.split(Regex("[·.\\s]+"))
        .filter { it.isNotBlank() }
        .forEach { terms.add(it) }
    return terms.toList()
}

/**
 * Name terms always come first and are never capped. Newly extracted terms are added before the
 * card's current keywords, so when the five-term cap on the rest is reached it is the current
 * keywords that fall off. Terms equal to a name piece, ignoring case, are dropped from both lists.
 */
internal fun mergeCharacterKeywords(
    cardName: String,
    currentKeywords: List<String>,
    extractedTerms: List<String>,
): List<String> {
    val nameTerms = expandKeywords(cardName)
    val reservedTerms = nameTerms.map { it.lowercase() }.toSet()

    val mergedExtracted = linkedSetOf<String>()
    sanitizeCharacterKeywordTerms(extractedTerms)
        .filterNot { reservedTerms.contains(it.lowercase()) }
        .forEach { mergedExtracted.add(it) }
    sanitizeCharacterKeywordTerms(currentKeywords)
        .filterNot { reservedTerms.contains(it.lowercase()) }
        .forEach { mergedExtracted.add(it) }

    // With five current keywords and one new allowed term, the result is the name terms, the new
    // term and the first four current keywords.
    return nameTerms + mergedExtracted.take(5)
}

/**
 * Finds whom a relationship clause is about from its leading form: "对X：", "与X的" or "与X：", "和X的" or
 * "和X：", or a bare "X：". The forms are tried in that order and the first match wins. X is 1 to 24
 * characters without whitespace, colons, commas, semicolons or full stops; null when nothing
 * matches.
 */
private fun extractRelationshipCounterpartKey(clause: String): String? {
    val normalized = clause.trim()
    val leadingRegexes = listOf(
        Regex("^对\\s*([^：:；，。,\\s]{1,24})\\s*[:：]"),
        Regex("^与\\s*([^：:；，。,\\s]{1,24})\\s*(?:的|[:：])"),
        Regex("^和\\s*([^：:；，。,\\s]{1,24})\\s*(?:的|[:：])"),
        Regex("^([^：:；，。,\\s]{1,24})\\s*[:：]"),
    )
    // The capture is greedy and backtracks, so "与A的关系：信任" captures "A的关系" up to the colon, and the
    // suffix removal below reduces it to "A".
    val counterpart = leadingRegexes
        .asSequence()
        .mapNotNull { it.find(normalized)?.groupValues?.getOrNull(1)?.trim()?.takeIf(String::isNotBlank) }
        .firstOrNull()
        ?.removeSuffix("的关系")
        ?.removeSuffix("关系")
        ?.trim()
    return counterpart?.takeIf { it.isNotBlank() }
}

/**
 * Splits the clause at sentence marks, commas and newlines, keeps up to two segments that read as
 * a lasting relationship rather than an event or a scene, and joins them with "；".
 */
private fun summarizeRelationshipBody(clause: String): String {
    val segments = clause
        .split(Regex("[；;。！？!?，,\\n]+"))
        .map { it.trim(' ', '，', '。', '；', ';', '、') }
        .filter { it.isNotBlank() }

    val candidates = mutableListOf<String>()
    segments.forEach { segment ->
        val loweredSegment = segment.lowercase()
        val stableCount = RELATIONSHIP_STABLE_HINTS.count { hint ->
            loweredSegment.contains(hint.trim().lowercase())
        }
        val eventCount = RELATIONSHIP_EVENT_NOISE_HINTS.count { hint ->
            loweredSegment.contains(hint.lowercase())
        }
        val sceneNoiseCount = RELATIONSHIP_NOISE_HINTS.count { hint ->
            loweredSegment.contains(hint.lowercase())
        }
        // A segment passes with two relationship hints, with one hint and no event hint, or with
        // one hint when it is at most 20 characters; e.g. "看到后信任" has one of each and passes only
        // through the length rule.
        val stableEnough = when {
            stableCount >= 2 -> true
            stableCount >= 1 && eventCount == 0 -> true
            segment.length <= 20 && stableCount >= 1 -> true
            else -> false
        }
        // Even a passing segment is dropped when it carries two event hints or three scene hints.
        if (!stableEnough || eventCount >= 2 || sceneNoiseCount >= 3) {
            return@forEach
        }
        // Removes a leading "双方/彼此在…中/后" setting and cuts everything from the first time or
        // narration marker to the end.
        val cleaned = segment
            .replace(Regex("^(双方|彼此)在[^，。；]{0,24}(中|后)"), "")
            .replace(Regex("(具体|全程|当时|随后|然后).*$"), "")
            .trim(' ', '，', '。', '；', ';', '、')
        if (cleaned.isNotBlank()) {
            candidates += cleaned
        }
    }

    // Only the first segment is considered as fallback, and only if it carries a relationship hint
    val fallback = segments.firstOrNull()?.takeIf { segment ->
        val lowered = segment.lowercase()
        RELATIONSHIP_STABLE_HINTS.any { hint -> lowered.contains(hint.trim().lowercase()) }
    }?.trim(' ', '，', '。', '；', ';', '、')

    // The fallback is used only when no candidate survived. The result is capped at 96 characters
    // and trailing separators left by the cut are trimmed, so it is empty when nothing passed and
    // the first segment has no relationship hint.
    return candidates
        .distinct()
        .take(2)
        .joinToString("；")
        .ifBlank { fallback.orEmpty() }
        .take(96)
        .trimEnd('；', '，', ' ')
}

/**
 * Produces the "与X：body" form, which the "与X：" counterpart pattern can parse back; the final merge
 * in normalizeCharacterRelationshipContent relies on that.
 */
private fun formatRelationshipLine(name: String, body: String): String {
    return "与${name.trim()}：${body.trim()}"
}

private fun relationshipLines(content: String): List<String> {
    return content
        .lineSequence()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .toList()
}

/**
 * Text after the first full-width colon, else after the first ASCII colon, else the whole clause;
 * e.g. "与A：信任" gives "信任".
 */
private fun removeRelationshipPrefix(clause: String): String {
    return clause.substringAfter('：', clause.substringAfter(':', clause)).trim()
}

/**
 * Rewrites free relationship text into at most maxLength characters of "与X：…" lines, one per
 * counterpart in order of first mention, followed by lines whose counterpart was found only
 * loosely or not at all.
 */
internal fun normalizeCharacterRelationshipContent(
    maxLength: Int,
    content: String,
): String {
    // Windows line endings are unified so that both line splitting and the newline separator treat
    // every line the same way.
    val normalized = content.replace("\r\n", "\n")

    // Whole lines mentioning "关系", cleaned of bracketed tags and second counts; these are used
    // only when no segment survives below.
    val rawLines = normalized
        .lineSequence()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .map { line ->
            line
                .replace(Regex("\\[[^\\]]+\\]\\s*"), "")
                .replace(Regex("\\b\\d{1,2}秒\\b"), "")
                .replace(Regex("\\s+"), " ")
                .trim()
        }
        .filter { line ->
            line.contains("关系") &&
                !line.contains("NPC -") &&
                !line.contains("部分镜头") &&
                !line.contains("目睹")
        }
        .toList()

    // The main path works on comma- and sentence-level segments, so one line can feed several
    // counterparts. Segments under three characters or carrying narration markers are dropped
    // before cleaning. Cleaning strips speaker prefixes, second counts, location phrases and
    // everything after a time marker.
    val rawSegments = normalized
        .lineSequence()
        .flatMap { line ->
            line.split(Regex("[；;。！？!?，,\\n]+"))
        }
        .map { segment ->
            segment
                .replace(Regex("\\s+"), " ")
                .trim(' ', '，', '。', '；', ';', '、')
        }
        .filter { segment ->
            segment.length >= 3 &&
                !segment.startsWith("- ") &&
                !segment.contains("目睹") &&
                !segment.contains("发生了") &&
                !segment.contains("镜头")
        }
        .map { segment ->
            segment
                .replace(Regex("NPC\\s*-\\s*[^：:]+(?:[：:]\\s*)?", RegexOption.IGNORE_CASE), "")
                .replace(Regex("\\b\\d{1,2}秒\\b"), "")
                .replace(Regex("在[^；。，]{0,24}(走廊|教室|房间|楼梯|床上|窗边|门边|地板)[^；。，]*", RegexOption.IGNORE_CASE), "")
                .replace(Regex("这次发生关系[^；。，]*", RegexOption.IGNORE_CASE), "")
                .replace(Regex("全程目睹[^；。，]*", RegexOption.IGNORE_CASE), "")
                .replace(Regex("(具体|全程|当时|随后|然后).*", RegexOption.IGNORE_CASE), "")
                .trim(' ', '，', '。', '；', ';', '、')
        }
        .filter { segment -> segment.isNotBlank() }
        .toList()

    // E.g. input made only of segments under three characters leaves no segment, so the filtered
    // whole lines are returned instead, possibly as an empty string.
    if (rawSegments.isEmpty()) {
        return truncateRelationshipLines(rawLines, maxLength)
    }

    // Keys keep insertion order, so counterparts appear in the output in the order they were first
    // mentioned.
    val relationMap = linkedMapOf<String, MutableList<String>>()
    val fallbackLines = mutableListOf<String>()
    rawSegments.forEach { segment ->
        val counterpart = extractRelationshipCounterpartKey(segment)
        // Without a leading counterpart, the looser patterns below look for 与, 对 or 和 anywhere in
        // the segment; the line is "与X：body" when one matches and the bare body otherwise.
        if (counterpart == null) {
            val fallbackCounterpart = extractRelationshipCounterpartKey(segment) ?: listOf(
                Regex("与\\s*([^，。；:：\\s]{1,24})"),
                Regex("对\\s*([^，。；:：\\s]{1,24})"),
                Regex("和\\s*([^，。；:：\\s]{1,24})"),
            ).asSequence()
                .mapNotNull { regex ->
                    regex.find(segment)?.groupValues?.getOrNull(1)?.trim()?.takeIf { it.isNotBlank() }
                }
                .firstOrNull()
            val summarizedFallback = summarizeRelationshipBody(removeRelationshipPrefix(segment))
            val fallbackLine = when {
                fallbackCounterpart != null && summarizedFallback.isNotBlank() ->
                    formatRelationshipLine(fallbackCounterpart, summarizedFallback)
                summarizedFallback.isNotBlank() ->
                    summarizedFallback
                else -> null
            }
            // Skip lines that duplicate or overlap an already collected one
            if (fallbackLine != null && fallbackLines.none { existing ->
                    existing == fallbackLine || existing.contains(fallbackLine) || fallbackLine.contains(existing)
                }
            ) {
                fallbackLines += fallbackLine
            }
            return@forEach
        }
        // The entry is created before the body is checked, so a counterpart whose segments all
        // summarize to nothing keeps an empty list.
        val counterpartLines = relationMap.getOrPut(counterpart) { mutableListOf() }
        val summarizedBody = summarizeRelationshipBody(removeRelationshipPrefix(segment))
        val line = if (summarizedBody.isNotBlank()) formatRelationshipLine(counterpart, summarizedBody) else ""
        // A line that equals, contains or is contained in one already kept for the same
        // counterpart is skipped, so of "与A：信任" and "与A：信任她" only the first is kept.
        if (line.isNotBlank() && counterpartLines.none { existing ->
                existing == line || existing.contains(line) || line.contains(existing)
            }
        ) {
            counterpartLines += line
        }
    }

    // Each counterpart's lines are merged into one: bodies are summarized again, split at
    // semicolons and deduplicated, e.g. "与A：信任" and "与A：依赖" become "与A：信任；依赖".
    val finalLines = buildList {
        relationMap.values.forEach { bodies ->
            if (bodies.isEmpty()) {
                add("")
                return@forEach
            }
            // The key is read again from the formatted first line; if that fails, the line is kept
            // as it stands.
            val counterpart = extractRelationshipCounterpartKey(bodies.first()) ?: run {
                add(bodies.first())
                return@forEach
            }
            val mergedBody = bodies
                .map { line -> summarizeRelationshipBody(removeRelationshipPrefix(line)) }
                .flatMap { line -> line.split(Regex("[；;]+")) }
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .distinct()
                .joinToString("；")
                .ifBlank { summarizeRelationshipBody(removeRelationshipPrefix(bodies.first())) }
            add(formatRelationshipLine(counterpart, mergedBody))
        }
        // Loose lines come after all counterpart lines, so they get only the space the counterpart
        // lines leave.
        addAll(fallbackLines)
    }
    return truncateRelationshipLines(finalLines, maxLength)
}

/**
 * Keeps lines in order while they fit in maxLength, counting one character per joining newline. A
 * line that does not fit is skipped, but later, shorter ones may still fit. With maxLength 12,
 * "与A：信任" (5), a 14-character line and "与C：友善" (5) keep the first and third: 5 + 1 + 5 = 11.
 */
private fun truncateRelationshipLines(lines: List<String>, maxLength: Int): String {
    if (lines.isEmpty()) return ""
    val kept = mutableListOf<String>()
    var totalLength = 0
    lines.forEach { line ->
        val trimmed = line.trim()
        if (trimmed.isBlank()) return@forEach
        val delimiterLength = if (kept.isEmpty()) 0 else 1
        if (totalLength + delimiterLength + trimmed.length <= maxLength) {
            kept += trimmed
            totalLength += delimiterLength + trimmed.length
        }
    }
    // When no line fits, the first line cut to maxLength is returned, which is empty if that line
    // is blank.
    if (kept.isEmpty()) {
        return lines.first().take(maxLength).trimEnd()
    }
    return kept.joinToString("\n")
}

/**
 * A null or placeholder parsed value keeps the current text; either way the result goes through
 * normalizeCharacterCardStateSnapshot, so the current text is normalized again too.
 */
internal fun resolveCharacterCardFieldUpdate(
    maxLength: Int,
    current: String,
    parsed: String?,
): String {
    if (parsed == null || isCharacterCardPlaceholderValue(parsed)) {
        return normalizeCharacterCardStateSnapshot(maxLength, current)
    }
    return normalizeCharacterCardStateSnapshot(maxLength, parsed)
}

internal fun normalizeCharacterCardStateSnapshot(maxLength: Int, content: String): String {
    // All whitespace, newlines included, becomes single spaces first, so clauses are split only at
    // sentence marks and semicolons, never at commas or line ends.
    val normalized = content.replace(Regex("\\s+"), " ").trim()
    if (normalized.isBlank()) return ""

    val clauses = normalized
        .split(Regex("[\\n。！？!?；;]+"))
        .map { clause -> clause.trim(' ', '，', '。', '；', ';', '、') }
        .filter { clause -> clause.isNotBlank() }

    // A clause is dropped when it contains or is contained in one kept earlier, so the first wins
    // even if it is shorter: "累；很累" gives "累".
    val distinctClauses = mutableListOf<String>()
    clauses.forEach { clause ->
        if (distinctClauses.none { existing -> existing.contains(clause) || clause.contains(existing) }) {
            distinctClauses += clause
        }
    }

    val joined = distinctClauses.joinToString("；").trim()
    // Overlong text is cut to maxLength and trailing separators trimmed, so the result can end
    // mid-clause.
    return if (joined.length <= maxLength) {
        joined
    } else {
        joined.take(maxLength).trimEnd('；', '，', ' ')
    }
}

/**
 * Null or blank counts as a placeholder; other values are compared trimmed and lowercased, so
 * "N/A" and "None" match.
 */
internal fun isCharacterCardPlaceholderValue(value: String?): Boolean {
    val normalized = value?.trim().orEmpty()
    if (normalized.isBlank()) return true
    val placeholders = setOf("-", "—", "–", "_", "/", "null", "none", "n/a", "unknown", "无", "暂无", "未知")
    return normalized.lowercase() in placeholders
}

/**
 * Accepts a trimmed term of 2 to 24 characters that is not an exact forbidden word, contains no
 * forbidden fragment and is not all digits; e.g. "12" and single characters are refused.
 */
internal fun isAllowedCharacterKeywordCandidate(term: String): Boolean {
    val normalized = term.trim()
    if (normalized.isBlank()) return false
    if (normalized.length <= 1 || normalized.length > 24) return false
    val lowered = normalized.lowercase()
    if (FORBIDDEN_KEYWORDS.contains(lowered)) return false
    if (FORBIDDEN_KEYWORD_FRAGMENTS.any { fragment -> normalized.contains(fragment, ignoreCase = true) }) return false
    if (normalized.all { it.isDigit() }) return false
    return true
}

/**
 * The model's aliases come before the card's current ones, and only the first five distinct
 * allowed terms are kept.
 */
internal fun mergeCharacterAliases(
    currentAliases: List<String>,
    mainAliases: List<String>,
): List<String> {
    val merged = linkedSetOf<String>()
    sanitizeCharacterKeywordTerms(mainAliases).forEach { merged.add(it) }
    sanitizeCharacterKeywordTerms(currentAliases).forEach { merged.add(it) }
    return merged.take(5)
}

/**
 * Flags a change for review only when both texts are non-blank, they differ, and they share under
 * 20% of their tokens, measured against the smaller token set.
 */
internal fun shouldReviewCharacterStateConflict(before: String, after: String): Boolean {
    if (before.isBlank() || after.isBlank() || before == after) return false
    val beforeTokens = tokenizeStateClause(before)
    val afterTokens = tokenizeStateClause(after)
    if (beforeTokens.isEmpty() || afterTokens.isEmpty()) return false
    // E.g. "非常疲惫" gives {非常疲惫, 非常, 常疲, 疲惫} and "疲惫不堪" gives {疲惫不堪, 疲惫, 惫不, 不堪}; they share one of
    // four, 0.25, so no review. "信任" against "敌对" shares nothing and is flagged.
    return clauseTokenOverlapRatio(beforeTokens, afterTokens) < 0.2
}

private fun splitStateSnapshotClauses(text: String): List<String> {
    return text
        .split(Regex("[\\n。！？!?；;]+"))
        .map { clause -> clause.trim(' ', '，', '。', '；', ';', '、') }
        .filter { clause -> clause.isNotBlank() }
}

/**
 * Splits lowercased text at punctuation and whitespace and adds every two-character window of each
 * token; the set removes repeats, so "信任" yields just {信任}.
 */
private fun tokenizeStateClause(text: String): LinkedHashSet<String> {
    val normalized = text.lowercase()
    val tokens = normalized
        .split(Regex("[,.;:，。；：、\\s]+"))
        .map { token -> token.trim() }
        .filter { token -> token.isNotBlank() }
        .toMutableList()
    val merged = linkedSetOf<String>()
    tokens.forEach { token ->
        merged.add(token)
        // Character bigrams let unsegmented CJK text overlap partially
        if (token.length >= 2) {
            token.windowed(2).forEach { fragment ->
                merged.add(fragment)
            }
        }
    }
    return merged
}

/**
 * Dividing by the smaller set means a short text wholly contained in a longer one scores 1.0 and
 * is never flagged.
 */
private fun clauseTokenOverlapRatio(left: LinkedHashSet<String>, right: LinkedHashSet<String>): Double {
    if (left.isEmpty() || right.isEmpty()) return 0.0
    val shared = left.intersect(right).size
    return shared.toDouble() / minOf(left.size, right.size)
}

/**
 * Takes the first '{' through the last '}' of a model reply, as [MediumStoryPipeline] does, to drop
 * prose or code fences around the JSON; without such a pair the reply is returned unchanged and
 * the decoder reports the error.
 */
internal fun extractJsonObjectText(raw: String): String {
    val start = raw.indexOf('{')
    val end = raw.lastIndexOf('}')
    return if (start != -1 && end != -1 && end > start) raw.substring(start, end + 1) else raw
}

/**
 * Keeps a conversation's character cards up to date with the story: asks the chat model which
 * fields of which cards the latest messages change and which characters are new
 * ([CharacterCardUpdateResponse]), applies the plain changes, and puts the doubtful ones (a field
 * that [shouldReviewCharacterStateConflict] flags, a new keyword) into a review draft, which
 * [applyReviewDraft] applies once decided.
 */
class CharacterCardUpdateHandler(
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
    private val conversationRepository: ConversationRepository,
) {
    /**
     * Updates the cards of [conversation] from [messages]. Only the cards [cardIds] (all when
     * null) and the [fields] of them are edited, and new characters are taken only when all cards
     * are; the fixed profile is never edited. An edit's id is a card id, else a card name or alias.
     * A reply that does not parse, or a failed request, gives Failed; one that takes too long,
     * Timeout.
     */
    suspend fun updateCharacterCards(
        conversation: Conversation,
        messages: List<UIMessage>,
        cardIds: Set<Uuid>? = null,
        fields: Set<CharacterCardField> = CharacterCardField.entries.toSet(),
    ): CharacterCardWorkflowResult {
        // A null cardIds takes every card; a set matching none leaves an empty list, and the
        // prompt then marks the card list as empty.
        val cards = conversation.characterCards.filter { cardIds == null || it.id in cardIds }
        // Profile is removed here, so neither the prompt's field list nor buildPatch offers it for
        // editing.
        val editable = fields - CharacterCardField.Profile
        val response = try {
            // The timeout covers both the request and the decoding.
            withTimeout(UPDATE_TIMEOUT_MS) {
                val raw = generate(buildPrompt(cards, messages, editable, cardIds == null))
                jsonInstant.decodeFromString(CharacterCardUpdateResponse.serializer(), extractJsonObjectText(raw))
            }
        } catch (e: TimeoutCancellationException) {
            // Reached first because TimeoutCancellationException is itself a
            // CancellationException, which the general catch below would rethrow.
            return CharacterCardWorkflowResult(CharacterCardUpdateResult.Timeout)
        } catch (e: Exception) {
            // Other cancellations are rethrown so a cancelled caller stays cancelled. Every other
            // error becomes Failed, including a missing model or provider and a reply that does
            // not decode.
            if (e is kotlinx.coroutines.CancellationException) throw e
            return CharacterCardWorkflowResult(CharacterCardUpdateResult.Failed)
        }

        val updatedCards = mutableListOf<Pair<CharacterCard, CharacterCard>>()
        val keywordCandidates = mutableListOf<KeywordCandidate>()
        val fieldConflicts = mutableListOf<FieldConflictCandidate>()
        // Edits are grouped by the card they resolve to; edits naming no card fall under a null
        // key that the loop below never reads.
        val editsByCard = response.updates.groupBy { edit -> findCard(cards, edit.id)?.id }
        cards.forEach { card ->
            val patch = buildPatch(card, editsByCard[card.id] ?: return@forEach, editable)
            var updated = card
            // Flagged fields go into the draft along with the card's value from before the update,
            // and are not written; the rest are applied in patchValues order.
            patchValues(patch).forEach { (field, value) ->
                if (field.name in patch.conflictFields) {
                    fieldConflicts += FieldConflictCandidate(
                        id = "${card.id}:${field.name}",
                        cardId = card.id,
                        field = field,
                        oldValue = field.read(card),
                        newValue = value,
                        reason = patch.conflictReason,
                    )
                } else {
                    updated = field.write(updated, value)
                }
            }
            // Each unknown keyword becomes a candidate whose id joins card and term; terms are
            // distinct per card, so ids are unique within one draft.
            patch.candidateKeywords.forEach { term ->
                keywordCandidates += KeywordCandidate(
                    id = "${card.id}:keyword:$term",
                    cardId = card.id,
                    term = term,
                    candidateType = KeywordCandidateType.Unknown,
                    source = "角色卡自动更新",
                    reason = "剧情中出现的新称呼",
                )
            }
            // Only changed values reach patchValues, so a card is reported only if at least one
            // unflagged field was written.
            if (updated != card) updatedCards += card to updated
        }

        // Names come from every card of the conversation, not just the filtered ones, and include
        // each name's split pieces, so a new character named like any piece counts as known.
        val knownNames = conversation.characterCards
            .flatMap { expandKeywords(it.name) + it.aliases }
            .map { it.lowercase() }
            .toSet()
        // New characters are taken only when every card was in scope. Names are trimmed, compared
        // case-insensitively with known names, and deduplicated by trimmed name. Unlike edits, a
        // new card's profile text is accepted. Each field is normalized from an empty current
        // value, so a placeholder gives empty text.
        val newCards = if (cardIds != null) emptyList() else response.newCharacters
            .filter { it.name.isNotBlank() && it.name.trim().lowercase() !in knownNames }
            .distinctBy { it.name.trim() }
            .map { new ->
                CharacterCard(
                    name = new.name.trim(),
                    aliases = mergeCharacterAliases(emptyList(), new.aliases),
                    fixedContent = normalizeField(CharacterCardField.Profile, "", new.fixedContent),
                    relationshipContent = normalizeField(CharacterCardField.Relationship, "", new.relationshipContent),
                    outfitContent = normalizeField(CharacterCardField.Outfit, "", new.outfitContent),
                    mentalContent = normalizeField(CharacterCardField.Mental, "", new.mentalContent),
                    dynamicContent = normalizeField(CharacterCardField.Snapshot, "", new.dynamicContent),
                )
            }

        // Skipped covers both a reply with no usable change and one whose every change went to
        // review.
        val result = if (updatedCards.isEmpty() && newCards.isEmpty()) {
            CharacterCardUpdateResult.Skipped
        } else {
            CharacterCardUpdateResult.Updated(updatedCards, newCards)
        }
        // A draft can accompany Skipped when every change was held back for review.
        val draft = if (keywordCandidates.isEmpty() && fieldConflicts.isEmpty()) null else CharacterCardReviewDraft(
            source = ReviewSource.AutoUpdate,
            keywordCandidates = keywordCandidates,
            fieldConflicts = fieldConflicts,
        )
        return CharacterCardWorkflowResult(result, draft)
    }

    /**
     * [conversation] with the decisions of [draft] applied to its cards: accepted keywords are
     * merged by [mergeCharacterKeywords] (the edited term if there is one); an accepted conflict
     * sets the field to the edited value, else the proposed one; a kept or rejected one restores
     * the old value.
     */
    fun applyReviewDraft(conversation: Conversation, draft: CharacterCardReviewDraft): Conversation =
        conversation.copy(characterCards = conversation.characterCards.map { card ->
            val terms = draft.reviewedKeywords
                .filter { it.candidate.cardId == card.id && it.action == ReviewAction.Accept }
                .map { it.finalTerm ?: it.candidate.term }
            // Only this card's accepted terms are merged; an edited term replaces the proposed one
            // when given.
            var updated = if (terms.isEmpty()) card else card.copy(keywords = mergeCharacterKeywords(card.name, card.keywords, terms))
            // Resolutions are written in draft order, so a later one for the same field wins.
            draft.reviewedConflicts.filter { it.candidate.cardId == card.id }.forEach { resolution ->
                val value = if (resolution.action == ReviewAction.Accept) {
                    resolution.finalValue ?: resolution.candidate.newValue
                } else {
                    // The old value was captured when the draft was built, so writing it replaces
                    // anything set in that field since.
                    resolution.candidate.oldValue
                }
                updated = resolution.candidate.field.write(updated, value)
            }
            updated
        })

    /** The card [ref] names: by id, else by name or alias. */
    private fun findCard(cards: List<CharacterCard>, ref: String): CharacterCard? {
        // Ids are compared as strings after trimming the reference. A name or alias must match
        // exactly, case included, and the first card in list order wins.
        val key = ref.trim()
        return cards.firstOrNull { it.id.toString() == key } ?: cards.firstOrNull { it.name == key || key in it.aliases }
    }

    /**
     * The fields that [edits] change on [card] (each edit a search/replace [EditBlock] on its
     * target field), which of them [shouldReviewCharacterStateConflict] flags, and the new
     * keywords, split into those the card knows and the candidates.
     */
    private fun buildPatch(card: CharacterCard, edits: List<CharacterCardEdit>, fields: Set<CharacterCardField>): AutoUpdatePatch {
        // texts holds each field's normalized result and rawTexts the unnormalized text after the
        // edits so far, so several edits to one field build on each other's raw text.
        val texts = linkedMapOf<CharacterCardField, String>()
        val rawTexts = linkedMapOf<CharacterCardField, String>()
        edits.forEach { edit ->
            val field = CharacterCardField.fromTarget(edit.target)?.takeIf { it in fields } ?: return@forEach
            val block = EditBlock(edit.id, edit.search, edit.replace)
            val current = rawTexts[field] ?: field.read(card)
            // A blank search replaces the whole field; otherwise only the first occurrence is
            // replaced, and a search that is not found changes nothing.
            val replaced = when {
                block.search.isBlank() -> block.replace
                current.contains(block.search) -> current.replaceFirst(block.search, block.replace)
                else -> null
            }
            // A placeholder replacement is ignored, so an edit cannot blank a field.
            replaced?.takeUnless { isCharacterCardPlaceholderValue(block.replace) }?.let { rawTexts[field] = it }
            // With no usable edit so far, rawTexts has no entry and normalizeField keeps the
            // current text.
            texts[field] = normalizeField(field, texts[field] ?: field.read(card), rawTexts[field])
        }
        // The comparison is with the stored text, so a non-relationship field whose stored text is
        // not in normalized form counts as changed after any edit naming it.
        val changed = texts.filter { (field, value) -> value != field.read(card) }
        // Flagging compares the stored text with the new normalized one; e.g. "信任" replaced by
        // "敌对" shares no token and is flagged.
        val conflictFields = ArrayList(changed.filter { (field, value) -> shouldReviewCharacterStateConflict(field.read(card), value) }.keys.map { it.name })
        val known = (expandKeywords(card.name) + card.aliases + card.keywords).map { it.lowercase() }.toSet()
        // New keywords are taken from every edit of the card, including edits skipped above for
        // their target.
        val terms = sanitizeCharacterKeywordTerms(edits.flatMap { it.newKeywords })
        return AutoUpdatePatch(
            cardId = card.id,
            relationshipContent = changed[CharacterCardField.Relationship],
            outfitContent = changed[CharacterCardField.Outfit],
            mentalContent = changed[CharacterCardField.Mental],
            dynamicContent = changed[CharacterCardField.Snapshot],
            confirmedKeywords = terms.filter { it.lowercase() in known },
            candidateKeywords = terms.filterNot { it.lowercase() in known },
            conflictFields = conflictFields,
            conflictReason = if (conflictFields.isEmpty()) "" else "新内容与原内容差异较大",
        )
    }

    /**
     * Fixed field order; fields without a change are left out.
     */
    private fun patchValues(patch: AutoUpdatePatch): List<Pair<CharacterCardField, String>> = listOfNotNull(
        patch.relationshipContent?.let { CharacterCardField.Relationship to it },
        patch.outfitContent?.let { CharacterCardField.Outfit to it },
        patch.mentalContent?.let { CharacterCardField.Mental to it },
        patch.dynamicContent?.let { CharacterCardField.Snapshot to it },
    )

    /**
     * The normalized text of [field] after an edit to [parsed] (null: no usable edit, which keeps
     * [current]). Relationships go through [normalizeCharacterRelationshipContent], which keeps
     * [current] when nothing of [parsed] survives; the rest through
     * [resolveCharacterCardFieldUpdate].
     */
    private fun normalizeField(field: CharacterCardField, current: String, parsed: String?): String =
        if (field == CharacterCardField.Relationship) {
            // For new cards current is empty, so a placeholder or a fully filtered relationship
            // text yields empty text.
            if (parsed == null || isCharacterCardPlaceholderValue(parsed)) {
                current
            } else {
                normalizeCharacterRelationshipContent(field.maxLength, parsed).ifBlank { current }
            }
        } else {
            resolveCharacterCardFieldUpdate(field.maxLength, current, parsed)
        }

    /**
     * The prompt: the task, the editable [fields], [cards] with their ids and texts, the story
     * [messages], and the reply's JSON shape (given with unquoted placeholders, so an echo of the
     * prompt does not parse).
     */
    private fun buildPrompt(
        cards: List<CharacterCard>,
        messages: List<UIMessage>,
        fields: Set<CharacterCardField>,
        allowNew: Boolean,
    ): String = buildString {
        append("你负责维护故事的角色卡。阅读下面的剧情，找出已有角色卡中需要更新的字段")
        // The opening sentence asks for new characters only when allowNew; appendLine ends it
        // either way.
        appendLine(if (allowNew) "，并列出剧情中新登场的重要角色。" else "。")
        appendLine("可更新的字段（target）：${fields.joinToString("、") { "${it.key}（${it.label}）" }}")
        appendLine("每处修改给出 search（要替换的原文片段，字段为空时留空）和 replace（新文本）；剧情中出现的新称呼放入 newKeywords。没有变化时给出空列表。")
        appendLine()
        appendLine("已有角色卡：")
        if (cards.isEmpty()) appendLine("（无）")
        // Each card is listed with its id in brackets, which findCard resolves. Every non-blank
        // field is shown, profile included, though only the fields listed above may be edited.
        cards.forEach { card ->
            appendLine("[${card.id}] ${card.name}")
            CharacterCardField.entries.forEach { field ->
                val text = field.read(card)
                if (text.isNotBlank()) appendLine("${field.label}（${field.key}）：$text")
            }
            if (card.keywords.isNotEmpty()) appendLine("关键词：${card.keywords.joinToString("、")}")
        }
        appendLine()
        appendLine("剧情：")
        // System messages are left out; every other message is tagged with its role name.
        messages.filter { it.role != MessageRole.SYSTEM }.forEach { appendLine("[${it.role.name}] ${it.toText()}") }
        appendLine()
        append("只输出 JSON：{\"updates\": [{\"id\": 角色卡id, \"target\": 字段, \"search\": 原文片段, \"replace\": 新文本, \"newKeywords\": [新称呼]}]")
        // This part uses every field's key, the profile's included.
        if (allowNew) {
            append(", \"newCharacters\": [{\"name\": 姓名, \"aliases\": [别名], ")
            append(CharacterCardField.entries.joinToString(", ") { "\"${it.key}\": ${it.label}" })
            append("}]")
        }
        append("}")
    }

    /** The chat model's whole reply to [prompt]. */
    private suspend fun generate(prompt: String): String {
        // Settings are read once, from the flow's current value.
        val settings = settingsStore.settingsFlow.value
        // error throws IllegalStateException, which updateCharacterCards turns into Failed.
        val model = settings.getCurrentChatModel() ?: error("请先选择模型")
        val providerSetting = model.findProvider(settings.providers) ?: error("未找到模型的提供商")
        // Only the first choice is used; no choice gives an empty string, which fails to decode.
        return providerManager.getProviderByType(providerSetting)
            .generateText(providerSetting, listOf(UIMessage.user(prompt)), backgroundTextGenerationParams(model, ReasoningLevel.AUTO))
            .choices.firstOrNull()?.message?.toText().orEmpty()
    }

    private companion object {
        /**
         * Two minutes, covering the request and the decoding together.
         */
        const val UPDATE_TIMEOUT_MS = 120_000L
    }
}
