/*
 * Turns model text into short story suggestions and titles. normalizeStoryActionSuggestions cleans
 * each line with cleanStorySuggestionLine and drops free-input notes and second-person lines. When
 * a plan is given, it also drops short, vague moves. It then tops the result up from
 * buildDramaticFallbackSuggestions, whose lines come from the plan's question, action, ending and
 * focus after compactStoryAgentText shortens them. sanitizeGeneratedConversationTitle separately
 * reduces a reply to one short title.
 */
package me.quanebex.rikkahub.service

import java.util.regex.Pattern
import me.quanebex.rikkahub.data.model.StoryPlannerOutput

/**
 * Validate suggestions to ensure they are actionable choices.
 * If there are fewer than 3 suggestions, supplement with fallback suggestions.
 */
fun normalizeStoryActionSuggestions(
    suggestions: List<String>,
    output: StoryPlannerOutput?
): List<String> {
    // Each suggestion may span several lines, and every line is a separate candidate. The
    // vague-move filter runs only when output is non-null, so without a plan short items survive.
    val normalizedSuggestions = suggestions
        .flatMap { it.lines() }
        .mapNotNull(::cleanStorySuggestionLine)
        .filterNot(::isFreeInputLine)
        .filterNot(::isSecondPersonSuggestion)
        .filterNot { suggestion ->
            if (output == null) {
                false
            } else {
                val normalized = suggestion.trim()
                // A line of four characters or fewer is dropped, and so is a line of up to eight
                // that holds one of the listed words.
                normalized.length <= 4 || normalized in setOf(
                    "继续观察",
                    "继续推进",
                    "谨慎推进",
                    "整理现状",
                    "询问想法",
                    "追问细节"
                ) || (normalized.length <= 8 && listOf("观察", "继续", "谨慎", "询问", "追问").any(normalized::contains))
            }
        }
        .distinct()
        .take(3)

    // The take above caps the list at three, so this is exactly three.
    if (normalizedSuggestions.size >= 3) {
        return normalizedSuggestions
    }

    // Fallback lines pass the same cleaning and filters except the vague-move one. A fallback that
    // quotes second-person text from the plan is dropped, so fewer than three can come back.
    return (normalizedSuggestions + buildDramaticFallbackSuggestions(output))
        .mapNotNull(::cleanStorySuggestionLine)
        .filterNot(::isFreeInputLine)
        .filterNot(::isSecondPersonSuggestion)
        .distinct()
        .take(3)
}

/** 识别模型常见建议包装词，去掉后尽量保留真正可点击的动作。 */
fun cleanStorySuggestionLine(raw: String): String? {
    // Removes one leading dash or bullet, a numeral marker such as "1." or "2、", and an option
    // label, then the surrounding quote marks.
    val cleaned = raw
        .trim()
        .removePrefix("-")
        .removePrefix("•")
        .replace(Regex("^\\s*\\d+[\\.、)]\\s*"), "")
        .replace(Regex("^选项[一二三四1234][:：、\\s]*"), "")
        .trim()
        .trim('\"', '“', '”', '\'', '‘', '’')
        .trim()
    // Returning null for blank input lets mapNotNull discard empty lines.
    return cleaned.takeIf { it.isNotBlank() }
}

/**
 * 从任意模型文本里提取第一段候选标题。
 * - 优先删除常见标题前缀和 Markdown 标记；
 * - 再删除首尾引号与结尾标点；
 * - 最后限制最大长度。
 */
fun sanitizeGeneratedConversationTitle(raw: String): String {
    // Only the first non-blank line counts, and an empty reply gives an empty title.
    val firstLine = raw
        .lineSequence()
        .map(String::trim)
        .firstOrNull(String::isNotBlank)
        .orEmpty()

    // Quotes are trimmed twice because stripping Markdown characters can expose another pair. Only
    // one trailing punctuation mark is removed.
    val cleaned = firstLine
        .removePrefix("标题：")
        .removePrefix("标题:")
        .removePrefix("书名：")
        .removePrefix("书名:")
        .replace(Regex("^#+\\s*"), "")
        .replace(Regex("^\\s*[-*•]\\s*"), "")
        .replace(Regex("^\\s*\\d+[\\.、)]\\s*"), "")
        .trim()
        .trim('\"', '“', '”', '\'', '‘', '’', '《', '》', '<', '>')
        .replace(Regex("[`*_#\\[\\]()]"), "")
        .trim()
        .trim('\"', '“', '”', '\'', '‘', '’', '《', '》', '<', '>')
        .replace(Regex("[。！？!?，,；;：:]$"), "")
        .trim()

    // A longer title is cut to its first 16 characters.
    return cleaned.take(16)
}

/** 判断行是否像自由输入说明。 */
fun isFreeInputLine(line: String): Boolean {
    val normalized = line.trim()
    return normalized.contains("自由输入") ||
        normalized.contains("自由发挥") ||
        normalized.contains("自行输入") ||
        normalized.contains("用户自由")
}

/**
 * 判断建议是否使用第二人称。
 */
fun isSecondPersonSuggestion(line: String): Boolean {
    val normalized = line.trim()
    if (normalized.startsWith("你") ||
        normalized.startsWith("你的") ||
        normalized.startsWith("你们") ||
        normalized.contains("你的角色") ||
        normalized.contains("让你") ||
        normalized.contains("由你") ||
        normalized.contains("等你") ||
        normalized.contains("请你")
    ) {
        return true
    }
    // 检测其他形式的第二人称（句首或句中）
    val secondPersonPattern =
        Pattern.compile("(^|[，。；：、\\s])你(可以|先|再|要|把|向|对|与|从|在|去|来|继续|选择)")
    // Catches the pronoun after punctuation or whitespace when a listed verb follows.
    return secondPersonPattern.matcher(normalized).find()
}

/** 候选为空或数量不足时，用三套剧情推进方案补齐。 */
fun buildDramaticFallbackSuggestions(output: StoryPlannerOutput?): List<String> {
    // Without a plan, these three fixed lines are used.
    if (output == null) {
        return listOf(
            "继续推进当前话题，让场面出现一个明确变化",
            "追问关键细节，确认对方真正隐瞒了什么",
            "暂缓行动，先观察局势中最不对劲的地方"
        )
    }

    val question = compactStoryAgentText(output.dramaticQuestion)
    val action = compactStoryAgentText(output.requiredDramaticAction)
    val ending = compactStoryAgentText(output.endingBeat)
    // The focus is the first non-blank name among the characters, then the items.
    val focus = (output.focusCharacters + output.focusItems)
        .mapNotNull { it.trim().takeIf(String::isNotBlank) }
        .firstOrNull()
        .orEmpty()

    // Each line uses the plan's text when present, then the focus, then a fixed phrase. The third
    // line checks forbiddenDrift instead of the focus.
    return listOf(
        when {
            action.isNotBlank() -> "正面推进：$action"
            focus.isNotBlank() -> "正面推进，直接处理和${focus}有关的冲突"
            else -> "正面推进，让当前场面出现一个明确后果"
        },
        when {
            question.isNotBlank() -> "试探周旋：围绕“$question”追问关键反应"
            focus.isNotBlank() -> "试探周旋，先确认${focus}的真实意图"
            else -> "试探周旋，先逼出对方的真实反应"
        },
        when {
            ending.isNotBlank() -> "暂缓转向：先处理“$ending”带来的压力"
            output.forbiddenDrift.isNotEmpty() -> "暂缓转向，避开跑偏点并重新确认下一步"
            else -> "暂缓转向，先稳住局面再做关键决定"
        }
    )
}

/** 合并多行与空白，过长时截断并加省略号。 */
fun compactStoryAgentText(raw: String): String {
    val compact = raw
        .lineSequence()
        .map(String::trim)
        .filter(String::isNotBlank)
        .joinToString(" ")
        .replace(Regex("\\s+"), " ")
        .trim()
    // For example, a 50-character text becomes its first 41 characters plus an ellipsis, 42 in
    // all.
    return if (compact.length <= 42) compact else compact.take(41) + "…"
}
