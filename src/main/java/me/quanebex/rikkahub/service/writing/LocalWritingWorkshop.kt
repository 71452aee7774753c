/*
 * Runs a local writing loop for one story turn. draft asks the current chat model for a first pass
 * of prose, built from the user input, recent history and the serialized story state. run then
 * passes that draft through a critic, an optional revision, a continuity check, and an optional
 * continuity revision followed by a recheck. One revisionCount caps revisions at two across both
 * stages. Callbacks report stage labels, agent labels, short previews and per-agent traces as the
 * loop advances.
 */
package me.quanebex.rikkahub.service.writing

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * Holds no mutable fields, and each draft call reads the settings again through settingsFlow.
 */
class LocalWritingWorkshop(
    private val localCritic: LocalCritic,
    private val revisionWriter: RevisionWriter,
    private val lightContinuityChecker: LightContinuityChecker,
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
) {
    /**
     * Returns the trimmed model text, or an empty string on timeout or on any non-cancellation
     * exception, so callers must treat a blank result as failure.
     */
    suspend fun draft(
        userInput: String,
        history: List<UIMessage>,
        stateSnapshot: StoryStateSnapshot,
        assistant: Assistant,
        onTrace: (GenerationTrace) -> Unit,
    ): String {
        // These lookups sit outside the try block, so a missing chat model or provider throws to
        // the caller instead of yielding an empty draft.
        val settings = settingsStore.settingsFlow.first()
        val model = settings.getCurrentChatModel() ?: error("未设置聊天模型")
        val provider = model.findProvider(settings.providers, true) ?: error("聊天模型缺少可用提供商")
        val providerHandler = providerManager.getProviderByType(provider)

        // Keeps the last four non-system messages, then the last 3200 characters of the joined
        // text. When messages are long, the oldest text is cut off first.
        val recent = history
            .filter { it.role != MessageRole.SYSTEM }
            .takeLast(4)
            .joinToString("\n\n") { "${it.role}: ${it.toContentText()}" }
            .takeLast(3200)
            .ifBlank { "无最近上下文。" }

        // Embeds the whole snapshot as JSON and also its planner contract on its own line, using a
        // placeholder when the contract is blank.
        val prompt = """
            你是本地写作工作坊的 DraftWriter。基于 Planner 执行合同和上下文生成正文初稿。
            只输出正文，不要解释、标题、Markdown 代码块或元评论。
            如果存在 Planner 执行合同，必须优先执行合同中的戏剧动作、禁止漂移和必须写入内容。
            保持时间、地点、角色知识和随身状态连续。
            如果用户输入像角色台词、动作或必须出现的剧情素材，必须把它自然写进正文，不要只顺着它继续往后写。
            如果用户输入包含明确台词，正文必须从当前场景写到该台词被相应角色说出；不要把该台词当作已经说完后的前情。
            不要输出【可选行动】；下一步选项由独立模块生成。

            用户输入：$userInput
            最近上下文：$recent
            当前状态：${jsonInstant.encodeToString(StoryStateSnapshot.serializer(), stateSnapshot)}
            Planner 执行合同：${stateSnapshot.plannerContract.ifBlank { "无" }}
        """.trimIndent()

        return try {
            // A null result after 90 seconds becomes an empty string through the elvis fallback.
            withTimeoutOrNull(90_000L) {
                val messages = listOf(UIMessage.user(prompt))
                requestText(providerHandler, provider, messages, model, "", 0.6f, assistant, onTrace)
            }?.trim() ?: ""
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            android.util.Log.e("LocalWritingWorkshop", "draft failed", e)
            ""
        }
    }

    suspend fun run(
        userInput: String,
        history: List<UIMessage>,
        stateSnapshot: StoryStateSnapshot,
        assistant: Assistant,
        onStage: (String) -> Unit,
        onPreview: (String) -> Unit,
        onAgent: (String) -> Unit,
        onTrace: (String, GenerationTrace) -> Unit,
    ): LocalWritingResult {
        android.util.Log.i("LocalWritingWorkshop", "=== LocalWritingWorkshop Start ===")
        onStage("写作循环：初稿中")
        onAgent("DraftWriter 初稿")

        // Each stage reports its traces tagged with the stage's agent label
        var draft = draft(userInput, history, stateSnapshot, assistant) { onTrace("DraftWriter 初稿", it) }
        // Either a blank draft or one that only echoes the trimmed user input aborts the whole run
        // with an exception before any review.
        if (draft.isBlank() || draft.trim() == userInput.trim()) {
            error("DraftWriter 未能生成有效正文")
        }
        android.util.Log.i("LocalWritingWorkshop", "draft length=${draft.length}")
        onPreview("初稿片段：${draft.previewSnippet()}")

        // This is a shared budget: the critic revision and the continuity revision each add one,
        // so the count ends at 0, 1 or 2.
        var revisionCount = 0

        onStage("写作循环：审稿中")
        onAgent("LocalCritic 审稿")
        val critique = localCritic.critique(draft, stateSnapshot, assistant) { onTrace("LocalCritic 审稿", it) }
        val critiqueStatus = if (critique.pass) "审稿：通过，进入连续性检查" else "审稿：${critique.mainIssue ?: critique.problems.firstOrNull() ?: "需要修订"}"
        onPreview(critiqueStatus)

        // A revision needs both a failing critique and an instruction; a failing critique without
        // one skips straight to continuity. revisionCount is always 0 here.
        if (!critique.pass && critique.revisionInstruction != null && revisionCount < 2) {
            onStage("写作循环：修订中")
            onAgent("RevisionWriter 修订")
            val newDraft = revisionWriter.revise(draft, critique, stateSnapshot) { onTrace("RevisionWriter 修订", it) }
            // A blank revision keeps the previous draft but still uses up one revision.
            if (newDraft.isNotBlank()) {
                draft = newDraft.trim()
            }
            revisionCount++
            android.util.Log.i("LocalWritingWorkshop", "revision #$revisionCount done, length=${draft.length}")
            onPreview("修订片段：${draft.previewSnippet()}")
        }

        onStage("写作循环：连续性检查中")
        onAgent("ContinuityChecker 连续性")
        val continuity = lightContinuityChecker.check(draft, stateSnapshot) { onTrace("ContinuityChecker 连续性", it) }
        var finalContinuity = continuity
        onPreview(if (continuity.pass) "连续性：通过" else "连续性：${continuity.fixInstruction ?: continuity.hardErrors.firstOrNull() ?: "发现硬错误"}")

        // revisionCount is at most 1 here, so this branch runs whenever continuity fails.
        if (!continuity.pass && revisionCount < 2) {
            onStage("写作循环：连续性修订中")
            // Without an instruction, the hard errors are joined, so ["a", "b"] becomes "a; b",
            // and an empty list gives an empty instruction.
            val fixInstruction = continuity.fixInstruction ?: continuity.hardErrors.joinToString("; ")
            val fixCritique = LocalCritique(
                pass = false,
                revisionInstruction = fixInstruction,
            )
            onAgent("RevisionWriter 连续性修订")
            val afterContinuityFix = revisionWriter.revise(draft, fixCritique, stateSnapshot) { onTrace("RevisionWriter 连续性修订", it) }
            if (afterContinuityFix.isNotBlank()) {
                draft = afterContinuityFix.trim()
            }
            revisionCount++
            onPreview("连续性修订片段：${draft.previewSnippet()}")

            onStage("写作循环：复查中")
            onAgent("ContinuityChecker 复查")
            // The recheck replaces finalContinuity, but no further revision follows even if it
            // fails again.
            finalContinuity = lightContinuityChecker.check(draft, stateSnapshot) { onTrace("ContinuityChecker 复查", it) }
            onPreview(if (finalContinuity.pass) "复查：通过" else "复查：仍需人工确认")
            android.util.Log.i("LocalWritingWorkshop", "continuity revision #$revisionCount done")
        }

        onStage("写作循环：完成")
        android.util.Log.i("LocalWritingWorkshop", "=== LocalWritingWorkshop End === revisions=$revisionCount")

        // critique is the first review only; it is not re-run after any revision.
        return LocalWritingResult(
            text = draft,
            critique = critique,
            continuityCheck = finalContinuity,
        )
    }

    /**
     * Collapses each whitespace run to one space, trims, and keeps at most the first 180
     * characters.
     */
    private fun String.previewSnippet(): String = replace("\\s+".toRegex(), " ").trim().take(180)
}
