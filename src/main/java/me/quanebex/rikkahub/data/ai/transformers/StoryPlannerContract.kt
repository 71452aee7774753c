/*
 * Builds the text prompts around a story turn's planning: the request to the planner model, the
 * request to a fast review of its plan, and the contract block that renders a StoryPlannerOutput.
 * buildStoryPlannerPrompt encodes the whole StoryPlannerInput as JSON and then adds
 * clarificationPromptBlock. buildStoryPlanReviewPrompt puts the same clarification block beside
 * the plan rendered by toPromptBlock. isMeaningful tells whether an output carries any planned
 * content at all. Every function is a pure string builder with no shared state, so they can be
 * called in any order.
 */
package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.rikkahub.data.model.CarefulPacingGranularity
import me.quanebex.rikkahub.data.model.StoryPacingMode
import me.quanebex.rikkahub.data.model.StoryPlannerInput
import me.quanebex.rikkahub.data.model.StoryPlannerOutput
import me.quanebex.rikkahub.data.model.StoryUserIntentKind
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * True as soon as one list is non-empty or one text field is non-blank; a field holding only
 * spaces counts as empty. sceneShift and viewpointShift are not checked, so an output with only
 * those flags set still counts as empty.
 */
fun isMeaningful(output: StoryPlannerOutput): Boolean {
    return output.focusCharacters.isNotEmpty() ||
            output.focusItems.isNotEmpty() ||
            output.dramaticQuestion.isNotBlank() ||
            output.requiredDramaticAction.isNotBlank() ||
            output.mustIncludeLines.isNotEmpty() ||
            output.mustKeepFacts.isNotEmpty() ||
            output.recalledMemories.isNotEmpty() ||
            output.storyOutline.isNotEmpty() ||
            output.endingBeat.isNotBlank() ||
            output.forbiddenDrift.isNotEmpty() ||
            output.writingGoal.isNotBlank() ||
            output.inputReading.isNotBlank() ||
            output.narrativeFunction.isNotBlank() ||
            output.expansionStrategy.isNotBlank() ||
            output.narrativeValue.isNotBlank() ||
            output.detailBudget.isNotBlank() ||
            output.contextSummary.isNotBlank() ||
            output.activeRelationships.isNotBlank() ||
            output.recentKeyEvents.isNotBlank() ||
            output.userFocus.isNotBlank() ||
            output.chapterDirection.isNotBlank() ||
            output.keyCharacters.isNotEmpty()
}

/**
 * Always opens with the fixed rule header and then the two shift flags; every other field adds a
 * line only when it is non-blank or non-empty. The final trim drops the trailing newline.
 */
fun StoryPlannerOutput.toPromptBlock(): String {
    return buildString {
        append("本轮写作执行合同（必须执行，低于硬事实规则，高于风格和事实素材）：\n")
        append("- 用户本轮输入是正文的主文本源；本合同的所有条目都服务于把用户输入写好，而不是绕开用户输入。\n")
        append("- 事实层、角色卡、世界书只能用于保持连续性，不能替代本合同成为正文主体。\n")
        append("- 正文必须完成本轮叙事功能；叙事价值可以是事件推进、蓄力、揭示、转折或回响，不等同于机械赶剧情。\n")
        append("- 用户输入若是剧情缩略稿，必须把它扩写成完整文学场面，而不是只把缩略稿当成命令清单。\n")
        append("- 状态细节只写与本轮叙事功能直接相关的少数关键点，禁止围绕微动作、光影、声响等无关细节反复铺陈。\n")
        append("- 正文必须承接“本轮结尾落点”，让读者看到余韵、压力、信息、关系变化或下一步选择前夜。\n")
        append("- 如果必须原样写入内容非空，必须把它落入正文中的台词、动作或叙述句。\n")
        append("- 如果用户输入是代角色发言或必须写入内容，正文要从当前场景自然写到这句话发生，不能从这句话之后续写。\n")
        append("- 禁止把以下条目逐条复述成设定说明；它们是写作控制卡，不是正文模板。\n")
        // Both flag lines are written unconditionally, so even an output with no content yields
        // the header plus "否" for scene and viewpoint.
        append("- 是否切场景：").append(if (sceneShift) "是" else "否").append('\n')
        append("- 是否切视角：").append(if (viewpointShift) "是" else "否").append('\n')
        if (inputReading.isNotBlank()) append("- 用户输入解读：").append(inputReading).append('\n')
        if (narrativeFunction.isNotBlank()) append("- 本轮叙事功能：").append(narrativeFunction).append('\n')
        if (expansionStrategy.isNotBlank()) append("- 缩略稿扩写策略：").append(expansionStrategy).append('\n')
        if (narrativeValue.isNotBlank()) append("- 本轮叙事价值：").append(narrativeValue).append('\n')
        if (detailBudget.isNotBlank()) append("- 细节预算：").append(detailBudget).append('\n')
        if (dramaticQuestion.isNotBlank()) append("- 本轮核心戏剧问题：").append(dramaticQuestion).append('\n')
        if (focusCharacters.isNotEmpty()) append("- 聚焦角色：").append(focusCharacters.joinToString("、")).append('\n')
        if (focusItems.isNotEmpty()) append("- 关键物品：").append(focusItems.joinToString("、")).append('\n')
        if (requiredDramaticAction.isNotBlank()) append("- 本轮必须完成的叙事动作：").append(requiredDramaticAction).append('\n')
        // List fields become an indented sub-list under their label, one "  - " line per item, in
        // the list's order.
        if (mustIncludeLines.isNotEmpty()) {
            append("- 必须原样写进正文的内容：\n")
            mustIncludeLines.forEach { append("  - ").append(it).append('\n') }
        }
        if (mustKeepFacts.isNotEmpty()) {
            append("- 必须保持连续的事实：\n")
            mustKeepFacts.forEach { append("  - ").append(it).append('\n') }
        }
        if (recalledMemories.isNotEmpty()) {
            append("- 本轮需要参考的前情：\n")
            recalledMemories.forEach { append("  - ").append(it).append('\n') }
        }
        if (storyOutline.isNotEmpty()) {
            append("- 本轮推进提纲：\n")
            // Outline items are numbered from 1 rather than bulleted; for example ["相遇", "争执"]
            // renders as "  1. 相遇" and "  2. 争执".
            storyOutline.forEachIndexed { index, item ->
                append("  ").append((index + 1).toString()).append(". ").append(item).append('\n')
            }
        }
        if (endingBeat.isNotBlank()) append("- 本轮结尾落点：").append(endingBeat).append('\n')
        if (forbiddenDrift.isNotEmpty()) {
            append("- 禁止漂移：\n")
            forbiddenDrift.forEach { append("  - ").append(it).append('\n') }
        }
        if (writingGoal.isNotBlank()) append("- 写作目标：").append(writingGoal).append('\n')
    }.trim()
}

/** The label of [granularity] in the planner's prompt, as the clarification agent's pacing list shows it too. */
fun carefulGranularityLabel(granularity: CarefulPacingGranularity): String =
    when (granularity) {
        // The Custom label names no rule itself; clarificationPromptBlock adds the
        // customCarefulRule text on its own line when that rule is not blank.
        CarefulPacingGranularity.Dialogue -> "控制每个角色发言"
        CarefulPacingGranularity.Action -> "控制每个动作"
        CarefulPacingGranularity.Psychology -> "控制心理变化"
        CarefulPacingGranularity.Direction -> "控制每段大方向"
        CarefulPacingGranularity.OutfitAndState -> "控制服装/状态变化"
        CarefulPacingGranularity.Custom -> "自定义"
    }

/**
 * Returns an empty string when nothing applies. For ActionInstruction input the constraint's
 * speaker, lines and reason are all left out, even if set.
 */
fun clarificationPromptBlock(input: StoryPlannerInput): String {
    return buildString {
        // An ActionInstruction skips the whole constraint part, including the kind line, whatever
        // speaker, lines or reason it holds.
        if (input.inputConstraint.kind != StoryUserIntentKind.ActionInstruction) {
            // The kind is interpolated with its enum name as toString gives it, not a translated
            // label.
            append("- 当前输入语义：${input.inputConstraint.kind}\n")
            input.inputConstraint.speakerName.takeIf { it.isNotBlank() }?.let {
                append("- 指定说话角色：$it\n")
            }
            if (input.inputConstraint.mustIncludeLines.isNotEmpty()) {
                append("- 以下内容必须原样写进正文，不能只概括其含义：\n")
                input.inputConstraint.mustIncludeLines.forEach { line ->
                    append("  - ").append(line).append('\n')
                }
                // This warning is added only together with required lines, because those lines are
                // what the writer might otherwise treat as already said.
                append("- 写作必须从当前场景开始，把这些内容自然包含进去；不要默认这些内容已经发生并接着往后写。\n")
            }
            input.inputConstraint.reason.takeIf { it.isNotBlank() }?.let {
                append("- 额外说明：$it\n")
            }
        }
        // The confirmed guidance is added whatever the input kind, so it still appears for
        // ActionInstruction input.
        if (input.clarificationGuidance.isNotBlank()) {
            append("- 已确认澄清指引：").append(input.clarificationGuidance).append('\n')
        }
        // Pacing lines appear only in Careful mode; in any other mode the granularity and custom
        // rule are ignored even when set.
        if (input.pacingMode == StoryPacingMode.Careful) {
            val granularityText = carefulGranularityLabel(input.carefulGranularity)
            append("- 当前推进模式：谨慎推进\n")
            append("- 控制粒度：").append(granularityText).append('\n')
            if (input.customCarefulRule.isNotBlank()) {
                append("- 自定义谨慎规则：").append(input.customCarefulRule).append('\n')
            }
            append("- 本轮不要大跨度推进；把剧情停在适合用户继续引导的位置。\n")
        }
    }.trim()
}

/**
 * The planner's request for this turn: what to plan, the keys of a [StoryPlannerOutput] reply
 * (with unquoted placeholders, so an echo of the prompt does not parse), [input] as JSON, and the
 * [clarificationPromptBlock] of the input when it is not empty.
 */
fun buildStoryPlannerPrompt(input: StoryPlannerInput): String = buildString {
    // The prompt is ordered as instructions first, then the key list, then the data, then the
    // constraints, so the JSON shape is stated before the input it applies to.
    appendLine("你是互动小说的剧情规划器（Planner）。根据用户本轮输入和最近上下文，规划本轮正文要完成的叙事；不要写正文。")
    appendLine("用户本轮输入是正文的主文本源：规划要服务于把它写好，不能绕开它，也不能替用户做出输入之外的决定。")
    appendLine("只输出一个 JSON 对象，不要 markdown，不要解释；用不到的键可以省略。")
    appendLine()
    appendLine("JSON 键：")
    appendLine("{")
    appendLine("  \"sceneShift\": 是否切场景（true/false）,")
    appendLine("  \"viewpointShift\": 是否切视角（true/false）,")
    appendLine("  \"inputReading\": 用户输入解读,")
    appendLine("  \"narrativeFunction\": 本轮叙事功能,")
    appendLine("  \"expansionStrategy\": 缩略稿扩写策略,")
    appendLine("  \"narrativeValue\": 本轮叙事价值,")
    appendLine("  \"detailBudget\": 细节预算,")
    appendLine("  \"dramaticQuestion\": 本轮核心戏剧问题,")
    appendLine("  \"focusCharacters\": [聚焦角色],")
    appendLine("  \"focusItems\": [关键物品],")
    appendLine("  \"requiredDramaticAction\": 本轮必须完成的叙事动作,")
    appendLine("  \"mustIncludeLines\": [必须原样写进正文的内容],")
    appendLine("  \"mustKeepFacts\": [必须保持连续的事实],")
    appendLine("  \"recalledMemories\": [本轮需要参考的前情],")
    appendLine("  \"storyOutline\": [本轮推进提纲],")
    appendLine("  \"endingBeat\": 本轮结尾落点,")
    appendLine("  \"forbiddenDrift\": [禁止漂移],")
    appendLine("  \"writingGoal\": 写作目标")
    appendLine("}")
    appendLine()
    appendLine("规划输入：")
    // The full input goes in as JSON, so the planner sees the constraint fields even when the
    // block below leaves them out for ActionInstruction input.
    appendLine(jsonInstant.encodeToString(StoryPlannerInput.serializer(), input))
    // The block comes back trimmed, so empty means nothing applied; the header and blank line are
    // added only when it has content.
    val clarification = clarificationPromptBlock(input)
    if (clarification.isNotEmpty()) {
        appendLine()
        appendLine("本轮输入约束：")
        appendLine(clarification)
    }
}.trim()

/**
 * The fast review's request: whether [plan] (as its contract) serves [input]'s user intent, with
 * the reply's JSON shape in unquoted placeholders, so an echo of the prompt does not pass.
 */
fun buildStoryPlanReviewPrompt(input: StoryPlannerInput, plan: StoryPlannerOutput): String = buildString {
    appendLine("审查下面这份剧情规划能否把用户本轮输入写好：是否贴合用户意图、是否遗漏必须写入的内容、是否越过用户做了决定、是否跑题。")
    appendLine("只输出 JSON：{\"passed\": 是否通过（true/false）, \"reason\": 未通过的原因}")
    appendLine()
    // Only userIntent is quoted here, not the full input JSON; the reviewer judges the plan
    // against the intent plus the clarification block.
    appendLine("用户本轮输入：${input.userIntent}")
    val clarification = clarificationPromptBlock(input)
    // Unlike the planner prompt, the block follows the intent line directly, without a heading.
    if (clarification.isNotEmpty()) appendLine(clarification)
    appendLine()
    // The plan is shown in its contract form, with the same rule header and omitted empty fields
    // the writer's contract has, so the review judges what would actually be enforced.
    append(plan.toPromptBlock())
}
