package me.quanebex.rikkahub.ui.pages.extensions

import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus

/**
 * The text that tells [status]: the body of the workbench's 记忆维护 card
 * (StoryMemoryWorkbenchPageLambda66 kind 2), also shown by the chat page's status bubble. Idle gives
 * the card's description of a scan.
 */
fun storyMemoryStatusText(status: StoryMemoryUpdateStatus): String = when (status) {
    StoryMemoryUpdateStatus.Idle -> "扫描会读取当前书本全部历史，按剧情历史顺序分段维护时间线，并写入长期关系、当前场景、章节意图和用户画像候选。"
    StoryMemoryUpdateStatus.Updating -> "故事记忆正在随本轮对话更新。"
    is StoryMemoryUpdateStatus.Scanning -> {
        // The resume note only for resumable scans, the failure note only above 0 failures.
        val resumedNote = if (status.isResumable) "，已从上次断点继续" else ""
        val failedNote = if (status.failedChunks > 0) "，${status.failedChunks} 段解析失败已跳过" else ""
        "正在维护时间线 ${storyMemoryProgressPercent(status)}%（已分析 ${status.completedMessages}/${status.totalMessages} 条内容，" +
            "第 ${storyMemoryChunkStep(status)} 段$resumedNote$failedNote）"
    }
    is StoryMemoryUpdateStatus.Updated -> "扫描完成，故事记忆已更新。"
    StoryMemoryUpdateStatus.Skipped -> "扫描完成，暂时没有发现需要写入的新记忆。"
    StoryMemoryUpdateStatus.Failed -> "扫描失败，请稍后重试或检查后台模型配置。"
    StoryMemoryUpdateStatus.Timeout -> "扫描超时，已保留此前成功写入的部分。"
    StoryMemoryUpdateStatus.Canceled -> "扫描已取消。"
}

/**
 * Example: 37 of 120 messages gives 30.83, which truncates to 30. A total of zero or less returns
 * 0 instead of dividing by zero. Completed counts above the total are capped at 100.
 */
fun storyMemoryProgressPercent(status: StoryMemoryUpdateStatus.Scanning): Int {
    if (status.totalMessages <= 0) return 0
    return ((status.completedMessages.toFloat() / status.totalMessages.toFloat()) * 100f)
        .toInt()
        .coerceIn(0, 100)
}

/**
 * The chunk counters are clamped for display. A total of 0 shows as 1, and the current chunk stays
 * between 1 and the total. Once completedChunks reaches the total, the step reads total/total
 * whatever currentChunk says. Example: totalChunks 4, currentChunk 5, completedChunks 3 shows
 * "4/4".
 */
fun storyMemoryChunkStep(status: StoryMemoryUpdateStatus.Scanning): String {
    val total = status.totalChunks.coerceAtLeast(1)
    val current = status.currentChunk.coerceIn(1, total)
    return if (status.completedChunks >= total) {
        "$total/$total"
    } else {
        "$current/$total"
    }
}
