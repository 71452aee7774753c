package me.quanebex.rikkahub.data.ai.transformers

import me.quanebex.rikkahub.data.model.StoryPlannerOutput

/**
 * sceneShift and viewpointShift are not checked. An output with only those flags set counts as not
 * meaningful.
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
 * The fixed header lines are always written, so the result is never empty. Optional fields are
 * added only when non-blank or non-empty, and the final trim removes the trailing newline.
 */
fun StoryPlannerOutput.toPromptBlock(): String {
    return buildString {
        append("本轮写作执行合同（必须执行，低于硬事实规则，高于风格和事实素材）：\n")
        append("- 用户本轮输入是正文的主文本源；本合同的所有条目都服务于把用户输入写好，而不是绕开用户输入。\n")
        append("- 事实层、角色卡、世界书只能用于保持连续性，不能替代本合同成为正文主体。\n")
        append("- 正文必须完成本轮叙事功能；叙事价值可以是事件推进、蓄力、揭示、转折或回响，不等同于机械赶剧情。\n")
        append("- 用户输入若是剧情缩略稿，必须把它扩写成完整文学场面，而不是只把缩略稿当成命令清单。\n")
        append("- 状态细节只写与本轮叙事功能直接相关的少数关键点，禁止围绕微动作、光影、声响等无关细节反复铺陈。\n")
        // This line names the ending beat by the same label used further down. Keep both texts
        // matching if either changes.
        append("- 正文必须承接“本轮结尾落点”，让读者看到余韵、压力、信息、关系变化或下一步选择前夜。\n")
        append("- 如果必须原样写入内容非空，必须把它落入正文中的台词、动作或叙述句。\n")
        append("- 如果用户输入是代角色发言或必须写入内容，正文要从当前场景自然写到这句话发生，不能从这句话之后续写。\n")
        append("- 禁止把以下条目逐条复述成设定说明；它们是写作控制卡，不是正文模板。\n")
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
            // Items are numbered from 1, e.g. ["arrive", "argue"] becomes "  1. arrive" and "  2.
            // argue".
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
