package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The sheet 本轮剧情流程 (source for ChatPageLambda74 id 1): a [ReviewCard] 规划输入 of the
 * planner's input and a [ReviewCard] 规划结果 of its output, each where [snapshot] holds it, or
 * a note when it holds neither. Lists of names are joined with "、", other lists line by line,
 * and a blank value shows as "-".
 */
@Composable
fun StoryPlanReviewSheet(snapshot: StoryPlanReviewSnapshot) {
    val plannerInput = snapshot.plannerInput
    val plannerOutput = snapshot.plannerOutput
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("本轮剧情流程", style = MaterialTheme.typography.titleMedium)
        if (plannerInput != null) {
            ReviewCard(
                "规划输入",
                listOf(
                    "用户意图" to plannerInput.userIntent.ifBlank { "-" },
                    "近期上下文" to plannerInput.recentContext.joinToString("\n").ifBlank { "-" },
                    "场景事实" to plannerInput.sceneFacts.joinToString("\n").ifBlank { "-" },
                    "角色事实" to plannerInput.activeCharacterFacts.joinToString("\n").ifBlank { "-" },
                    "世界书事实" to plannerInput.lorebookFacts.joinToString("\n").ifBlank { "-" },
                    "前情记忆" to plannerInput.recalledMemories.joinToString("\n").ifBlank { "-" },
                ),
            )
        }
        if (plannerOutput != null) {
            ReviewCard(
                "规划结果",
                listOf(
                    "场景切换" to if (plannerOutput.sceneShift) "是" else "否",
                    "视角切换" to if (plannerOutput.viewpointShift) "是" else "否",
                    "核心戏剧问题" to plannerOutput.dramaticQuestion.ifBlank { "-" },
                    "聚焦角色" to plannerOutput.focusCharacters.joinToString("、").ifBlank { "-" },
                    "关键物品" to plannerOutput.focusItems.joinToString("、").ifBlank { "-" },
                    "必须发生的戏剧动作" to plannerOutput.requiredDramaticAction.ifBlank { "-" },
                    "必须保持的事实" to plannerOutput.mustKeepFacts.joinToString("\n").ifBlank { "-" },
                    "参考前情" to plannerOutput.recalledMemories.joinToString("\n").ifBlank { "-" },
                    "剧情提纲" to plannerOutput.storyOutline.joinToString("\n").ifBlank { "-" },
                    "结尾落点" to plannerOutput.endingBeat.ifBlank { "-" },
                    "禁止漂移" to plannerOutput.forbiddenDrift.joinToString("\n").ifBlank { "-" },
                    "写作目标" to plannerOutput.writingGoal.ifBlank { "-" },
                ),
            )
        }
        if (plannerInput == null && plannerOutput == null) {
            Text(
                "本轮还没有可审阅的剧情提纲。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Room below the last card at the scroll's end.
        Spacer(Modifier.height(12.dp))
    }
}
