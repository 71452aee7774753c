package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.service.ChapterProgressStatus
import me.quanebex.rikkahub.service.CharacterCardReviewStatus
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.DynamicPromptUpdateStatus
import me.quanebex.rikkahub.service.StoryGenerationStage
import me.quanebex.rikkahub.service.StoryGenerationStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.ui.pages.extensions.storyMemoryStatusText

/**
 * The status row above the chat input (source for ChatPageLambda117 and ChatPageLambda34 id 0):
 * one [StatusBubble] per background update that is not idle, in a row that scrolls sideways.
 * Dynamic text: retry after a failure, roll back after an update. Card update: a tap opens the
 * review of what changed, its button scans all messages. Card review: the pending count, a tap
 * opens the review sheet, retry after a failure. Story memory: its status text, a spinner while it
 * runs, error colours when it failed, [onStoryMemory] on a tap. Clarification agent (first of all):
 * its question, draft, interview, candidates, work, summary or failure; a tap opens its sheet
 * ([onOpenClarification]). Chapter (next, unless idle): its work, the goal reached (结束本章,
 * [onEndChapter]), a goal draft (采用, [onAdoptChapterDraft]), the chapter ended or the failure
 * (关闭, [onCloseChapter]).
 * Story turn (next): its stage (剧情规划中, 正文写作中, 行动建议生成中, then 本轮剧情流程, or the
 * stage that failed), [onStoryGeneration] on a tap. Above the row, [suggestionsContent] (the
 * next-step directions), given while the conversation has suggestions; the caller's column stacks the two.
 */
@Composable
fun UpdateStatusBubbleRow(
    dynamicPromptStatus: DynamicPromptUpdateStatus,
    onRetryDynamicPrompt: () -> Unit,
    onRollbackDynamicPrompt: () -> Unit,
    characterCardUpdateStatus: CharacterCardUpdateStatus,
    onOpenCharacterCardUpdate: () -> Unit,
    onScanAllCharacters: () -> Unit,
    characterCardReviewStatus: CharacterCardReviewStatus,
    onOpenCharacterCardReview: () -> Unit,
    onRetryCharacterCardReview: () -> Unit,
    storyMemoryUpdateStatus: StoryMemoryUpdateStatus,
    onStoryMemory: () -> Unit,
    storyGenerationStatus: StoryGenerationStatus,
    suggestionsContent: (@Composable () -> Unit)?,
    onStoryGeneration: () -> Unit,
    profileClarificationStatus: ProfileClarificationStatus = ProfileClarificationStatus.Idle,
    onOpenClarification: () -> Unit = {},
    chapterProgressStatus: ChapterProgressStatus = ChapterProgressStatus.Idle,
    onEndChapter: () -> Unit = {},
    onAdoptChapterDraft: (String) -> Unit = {},
    onCloseChapter: () -> Unit = {},
) {
    if (suggestionsContent != null) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)) { suggestionsContent() }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // First in the row: a question or a draft waits for the user and holds the next send.
        if (profileClarificationStatus != ProfileClarificationStatus.Idle) {
            val title = when (profileClarificationStatus) {
                is ProfileClarificationStatus.QuestionReady -> stringResource(R.string.clarification_question)
                is ProfileClarificationStatus.ModificationDraftReady -> stringResource(R.string.clarification_draft_ready)
                is ProfileClarificationStatus.Interviewing -> "画像访谈中"
                is ProfileClarificationStatus.CandidateReady -> "画像候选待确认"
                ProfileClarificationStatus.Applying -> stringResource(R.string.clarification_processing)
                is ProfileClarificationStatus.Completed -> profileClarificationStatus.summary
                is ProfileClarificationStatus.Failed -> stringResource(R.string.clarification_failed, profileClarificationStatus.reason)
                else -> null
            }
            if (title != null) {
                StatusBubble(
                    title = title,
                    text = "",
                    isLoading = profileClarificationStatus == ProfileClarificationStatus.Applying,
                    isError = profileClarificationStatus is ProfileClarificationStatus.Failed,
                    onClick = onOpenClarification,
                )
            }
        }
        when (chapterProgressStatus) {
            ChapterProgressStatus.Idle -> {}
            is ChapterProgressStatus.Working -> StatusBubble(title = chapterProgressStatus.label, text = "", isLoading = true)
            is ChapterProgressStatus.GoalReached -> StatusBubble(
                title = "本章目标已达成",
                text = chapterProgressStatus.reason,
                showAction = true,
                onAction = onEndChapter,
                actionLabel = "结束本章",
            )
            is ChapterProgressStatus.DraftReady -> StatusBubble(
                title = "章节目标草案",
                text = chapterProgressStatus.goal,
                showAction = true,
                onAction = { onAdoptChapterDraft(chapterProgressStatus.goal) },
                actionLabel = "采用",
            )
            is ChapterProgressStatus.Completed -> StatusBubble(
                title = "第${chapterProgressStatus.chapterIndex}章已结束：${chapterProgressStatus.title}",
                text = chapterProgressStatus.summary,
                showAction = true,
                onAction = onCloseChapter,
                actionLabel = "关闭",
            )
            is ChapterProgressStatus.Failed -> StatusBubble(
                title = "章节处理失败",
                text = chapterProgressStatus.reason,
                isError = true,
                showAction = true,
                onAction = onCloseChapter,
                actionLabel = "关闭",
            )
        }
        // Then the story turn: planning is the first request after a send.
        if (storyGenerationStatus != StoryGenerationStatus.Idle) {
            val failed = storyGenerationStatus as? StoryGenerationStatus.Failed
            StatusBubble(
                title = stringResource(
                    when (storyGenerationStatus) {
                        is StoryGenerationStatus.Planning -> R.string.chat_page_story_planning
                        is StoryGenerationStatus.Writing -> R.string.chat_page_story_writing
                        is StoryGenerationStatus.Suggesting -> R.string.chat_page_story_suggesting
                        is StoryGenerationStatus.Completed -> R.string.chat_page_story_completed
                        else -> when (failed?.stage) {
                            StoryGenerationStage.Planning -> R.string.chat_page_story_failed_planning
                            StoryGenerationStage.Writing -> R.string.chat_page_story_failed_writing
                            else -> R.string.chat_page_story_failed_suggesting
                        }
                    },
                ),
                text = "",
                isLoading = failed == null && storyGenerationStatus !is StoryGenerationStatus.Completed,
                isError = failed != null,
                onClick = onStoryGeneration,
            )
        }
        if (dynamicPromptStatus != DynamicPromptUpdateStatus.Idle) {
            val failed = dynamicPromptStatus == DynamicPromptUpdateStatus.Failed || dynamicPromptStatus == DynamicPromptUpdateStatus.Timeout
            val updated = dynamicPromptStatus as? DynamicPromptUpdateStatus.Updated
            StatusBubble(
                title = if (updated != null) "动态文本已更新" else "动态文本",
                text = when (dynamicPromptStatus) {
                    DynamicPromptUpdateStatus.Updating -> "正在更新…"
                    DynamicPromptUpdateStatus.Skipped -> "无需更新"
                    DynamicPromptUpdateStatus.Timeout -> "更新超时"
                    DynamicPromptUpdateStatus.Failed -> "更新失败"
                    else -> updated?.edits?.joinToString("、") { it.name }.orEmpty()
                },
                isLoading = dynamicPromptStatus == DynamicPromptUpdateStatus.Updating,
                isError = failed,
                showAction = failed || updated != null,
                onAction = if (failed) onRetryDynamicPrompt else onRollbackDynamicPrompt,
                actionLabel = if (failed) "重试" else "回滚",
            )
        }
        if (characterCardUpdateStatus != CharacterCardUpdateStatus.Idle) {
            val updated = characterCardUpdateStatus as? CharacterCardUpdateStatus.Updated
            StatusBubble(
                title = when (characterCardUpdateStatus) {
                    CharacterCardUpdateStatus.Failed -> "角色卡更新失败"
                    CharacterCardUpdateStatus.Timeout -> "角色卡更新超时"
                    is CharacterCardUpdateStatus.Updated -> "角色卡已更新"
                    else -> "角色卡"
                },
                text = when (characterCardUpdateStatus) {
                    CharacterCardUpdateStatus.Updating -> "正在更新…"
                    CharacterCardUpdateStatus.Skipped -> "没有变化"
                    is CharacterCardUpdateStatus.Updated -> "更新 ${characterCardUpdateStatus.updatedCards.size} 张，新增 ${characterCardUpdateStatus.newCards.size} 张"
                    else -> ""
                },
                isLoading = characterCardUpdateStatus == CharacterCardUpdateStatus.Updating,
                isError = characterCardUpdateStatus == CharacterCardUpdateStatus.Failed || characterCardUpdateStatus == CharacterCardUpdateStatus.Timeout,
                showAction = characterCardUpdateStatus != CharacterCardUpdateStatus.Updating,
                onClick = { if (updated != null) onOpenCharacterCardUpdate() },
                onAction = onScanAllCharacters,
                actionLabel = "扫描全部",
            )
        }
        if (characterCardReviewStatus != CharacterCardReviewStatus.Idle) {
            StatusBubble(
                title = when (characterCardReviewStatus) {
                    is CharacterCardReviewStatus.Pending -> "待复核 ${characterCardReviewStatus.draft.getPendingKeywords().size + characterCardReviewStatus.draft.getPendingConflicts().size}"
                    is CharacterCardReviewStatus.Failed -> "复核应用失败"
                    else -> "复核"
                },
                text = if (characterCardReviewStatus == CharacterCardReviewStatus.Applying) "正在应用…" else "角色卡",
                isLoading = characterCardReviewStatus == CharacterCardReviewStatus.Applying,
                isError = characterCardReviewStatus is CharacterCardReviewStatus.Failed,
                showAction = characterCardReviewStatus is CharacterCardReviewStatus.Failed,
                onClick = { if (characterCardReviewStatus is CharacterCardReviewStatus.Pending) onOpenCharacterCardReview() },
                onAction = onRetryCharacterCardReview,
                actionLabel = "重试",
            )
        }
        if (storyMemoryUpdateStatus != StoryMemoryUpdateStatus.Idle) {
            StatusBubble(
                title = "剧情记忆",
                text = storyMemoryStatusText(storyMemoryUpdateStatus),
                isLoading = storyMemoryUpdateStatus == StoryMemoryUpdateStatus.Updating ||
                    storyMemoryUpdateStatus is StoryMemoryUpdateStatus.Scanning,
                isError = storyMemoryUpdateStatus == StoryMemoryUpdateStatus.Failed ||
                    storyMemoryUpdateStatus == StoryMemoryUpdateStatus.Timeout,
                onClick = onStoryMemory,
            )
        }
    }
}
