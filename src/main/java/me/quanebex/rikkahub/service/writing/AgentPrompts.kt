package me.quanebex.rikkahub.service.writing

import me.quanebex.rikkahub.utils.jsonInstant

/** The instructions of the local writing agents that take a draft and return new text. */
object AgentPrompts {
    /**
     * The RevisionWriter's instructions (sent as the system message, the [draft] as the user's):
     * revise the draft by [critique]'s instruction and problems, keeping the story state of
     * [snapshot] and its planner contract, and output only the revised text.
     */
    fun revision(
        draft: String,
        critique: LocalCritique,
        snapshot: StoryStateSnapshot,
    ): String = buildString {
        appendLine("你是本地写作工作坊的 RevisionWriter。用户消息是一段正文草稿，请按审稿意见修订它。")
        appendLine("只输出修订后的完整正文，不要解释、标题、Markdown 代码块或元评论。")
        appendLine("只改审稿意见指出的问题，其余内容、人称、时态和文风保持不变；不要推进到草稿之外的新剧情。")
        appendLine("保持时间、地点、角色知识、衣着和随身物与当前状态一致；Planner 执行合同要求写入的内容必须保留。")
        appendLine()
        appendLine("修订要求：${critique.revisionInstruction?.takeIf { it.isNotBlank() } ?: "无"}")
        critique.mainIssue?.takeIf { it.isNotBlank() }?.let { appendLine("主要问题：$it") }
        if (critique.problems.isNotEmpty()) {
            appendLine("问题清单：")
            critique.problems.forEach { appendLine("- $it") }
        }
        appendLine()
        appendLine("当前状态：${jsonInstant.encodeToString(StoryStateSnapshot.serializer(), snapshot)}")
        appendLine("Planner 执行合同：${snapshot.plannerContract.ifBlank { "无" }}")
        append("草稿长度：${draft.length} 字，修订稿长度应与之相近。")
    }
}
