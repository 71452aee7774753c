/*
 * Generates several candidate story plans in parallel from the current chat model, each at a
 * different temperature, then asks the same model to judge which candidate best fits the user's
 * input. runParallelPlans reads settings once to resolve the model and provider, fans out plan
 * requests inside a coroutineScope, parses each reply as StoryPlannerOutput, and hands the
 * survivors to runJudge. Streamed raw text goes to onRawTrace under a stage label, while
 * onProgress gets short status messages. Failures fall back rather than throw: failed plans are
 * dropped, and a missing or unparsable verdict selects the first plan.
 */
package me.quanebex.rikkahub.service

import android.util.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.model.StoryPlannerOutput
import me.quanebex.rikkahub.utils.jsonInstant

/**
 * 中度模式编排：多 Plan 候选生成 + Judge 评审
 */
class MediumStoryPipeline(
    private val providerManager: ProviderManager,
    private val settingsStore: SettingsStore,
) {
    /**
     * Slices from the first '{' to the last '}' to strip prose around a JSON reply, so "ok {"a":1}
     * done" yields {"a":1}; without such a pair the raw text is returned unchanged and decoding
     * fails later.
     */
    fun extractJsonObject(raw: String): String {
        val start = raw.indexOf('{')
        val end = raw.lastIndexOf('}')
        return if (start != -1 && end != -1 && end > start) {
            raw.substring(start, end + 1)
        } else {
            raw
        }
    }

    /**
     * Defaults let a verdict missing either field still decode; selected is 1-based, matching the
     * numbering shown in the judge prompt.
     */
    @Serializable
    private data class JudgeResult(
        val selected: Int = 1,
        val reason: String = "",
    )

    /**
     * Judge 评审：从多个 Plan 中选出最贴合用户意图的一份
     */
    private suspend fun runJudge(
        userInput: String,
        plans: List<StoryPlannerOutput>,
        model: Model,
        providerSetting: ProviderSetting,
        provider: Provider<ProviderSetting>,
        onRawTrace: (String) -> Unit,
    ): JudgeResult? {
        /**
         * Each plan is numbered index + 1 so that the judge's selected number maps back to
         * plans[selected - 1].
         */
        val plansText = plans.mapIndexed { index, plan ->
            buildString {
                appendLine("=== 方案 ${index + 1} ===")
                appendLine("输入解读：${plan.inputReading}")
                appendLine("戏剧问题：${plan.dramaticQuestion}")
                appendLine("聚焦角色：${plan.focusCharacters.joinToString("、")}")
                appendLine("故事大纲：${plan.storyOutline.joinToString("；")}")
                appendLine("结尾落点：${plan.endingBeat}")
                appendLine("禁止漂移：${plan.forbiddenDrift.joinToString("；")}")
            }
        }.joinToString("\n\n")

        val judgePrompt = """
            以下是用户本轮输入和 ${plans.size} 份独立规划的剧情方案。
            请选出最贴合用户意图的一份，输出其编号和理由。

            评判标准：哪份方案最准确地理解了用户本轮想要推进的方向？

            用户输入：
            $userInput

            $plansText

            输出 JSON：{"selected": 1, "reason": "选择理由"}
        """.trimIndent()

        /**
         * Any generation error becomes null here, which makes the caller fall back to the first
         * plan instead of failing.
         */
        val raw = runCatching {
            val judgeParams = backgroundTextGenerationParams(model, reasoningLevel = ReasoningLevel.OFF).copy(
                temperature = 0.1f, // Judge 用低温度
            )
            generateTextWithRawTrace(
                provider = provider, setting = providerSetting,
                messages = listOf(
                    UIMessage.user(judgePrompt),
                ),
                params = judgeParams,
                onRawDelta = onRawTrace,
            ).trim()
        }.getOrNull()
        if (raw.isNullOrBlank()) return null

        /**
         * Parse failures are logged and return null, the same fallback as an empty reply.
         */
        return runCatching {
            jsonInstant.decodeFromString(JudgeResult.serializer(), extractJsonObject(raw))
        }.onFailure { error ->
            Log.w("MediumStoryPipeline", "Judge parse failed", error)
        }.getOrNull()
    }

    /**
     * 多 Plan 并行生成 + Judge 评审
     * @return 胜出的 StoryPlannerOutput，或 null（无可用模型或全部失败时）
     */
    suspend fun runParallelPlans(
        planPrompt: String,
        userInput: String,
        onProgress: (String) -> Unit,
        onRawTrace: (stage: String, content: String) -> Unit,
    ): StoryPlannerOutput? {
        // Uses only the current settings snapshot; returns null when no chat model is selected or
        // its provider cannot be found.
        val settings = settingsStore.settingsFlow.first()
        val model = settings.getCurrentChatModel() ?: return null
        val providerSetting = model.findProvider(settings.providers, checkOverwrite = true) ?: return null
        val provider = providerManager.getProviderByType(providerSetting)

        // One plan request is made per temperature, so this list's size sets the number of
        // candidates; the progress and log texts hard-code 5 and would need to change with it.
        val temperatures = listOf(0.5f, 0.6f, 0.7f, 0.8f, 0.9f)
        onProgress("中度模式：5 个 Plan 并行生成中")

        // coroutineScope waits for every async child, and each child catches its own errors, so
        // one failed plan yields null instead of cancelling its siblings.
        val planResults = coroutineScope {
            val deferredPlans = temperatures.mapIndexed { index, temp ->
                async {
                    try {
                        val planRaw = generateTextWithRawTrace(
                            provider = provider, setting = providerSetting,
                            messages = listOf(
                                UIMessage.user(planPrompt),
                            ),
                            params = backgroundTextGenerationParams(model, reasoningLevel = ReasoningLevel.OFF).copy(
                                temperature = temp,
                            ),
                            onRawDelta = { chunk -> onRawTrace("Plan ${index + 1}", chunk) },
                        ).trim()
                        // A blank reply counts as a failed plan without being logged.
                        if (planRaw.isBlank()) return@async null
                        val planJson = extractJsonObject(planRaw)
                        jsonInstant.decodeFromString(StoryPlannerOutput.serializer(), planJson)
                    } catch (error: Throwable) {
                        Log.w("MediumStoryPipeline", "Plan ${index + 1} failed", error)
                        null
                    }
                }
            }
            // mapNotNull keeps successful plans in temperature order, so when some fail, the
            // numbers the judge sees can differ from the Plan labels used in raw traces.
            deferredPlans.mapNotNull { it.await() }
        }

        if (planResults.isEmpty()) {
            Log.w("MediumStoryPipeline", "All 5 plans failed")
            return null
        }

        onProgress("中度模式：${planResults.size} 个 Plan 完成，开始评判")

        val judgeResult = runJudge(
            userInput = userInput,
            plans = planResults,
            model = model,
            providerSetting = providerSetting,
            provider = provider,
            onRawTrace = { chunk -> onRawTrace("Judge", chunk) },
        )
        // The judge's number is clamped and then made 0-based; with 3 plans, selected 7 becomes 3
        // and index 2, selected 0 becomes 1 and index 0, and a null verdict picks index 0.
        val selectedIndex = (judgeResult?.selected ?: 1).coerceIn(1, planResults.size) - 1
        val selectedPlan = planResults[selectedIndex]

        // The fallback text appears only when the whole verdict is null; a decoded verdict without
        // a reason shows an empty string.
        val reason = judgeResult?.reason ?: "默认第一个"
        onProgress("中度模式：Judge 选择方案 ${selectedIndex + 1}（$reason）")

        return selectedPlan
    }
}
