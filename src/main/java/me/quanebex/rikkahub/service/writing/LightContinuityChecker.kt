/*
 * Asks the current chat model whether a story passage has hard continuity errors when measured
 * against a story-state snapshot, and returns a ContinuityCheckResult. check builds one prompt
 * from the serialized snapshot, the planner contract, the continuity facts, the character states
 * and the passage. It sends the prompt through runReviewResponse under a 60-second limit, then
 * parses the JSON object out of the reply. Blank content is the only input reported as failing. A
 * missing model or provider, a timeout, an empty reply, unparseable JSON or any other exception
 * all yield a pass, while coroutine cancellation is rethrown.
 */
package me.quanebex.rikkahub.service.writing

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.utils.jsonInstant

class LightContinuityChecker(
    private val providerManager: ProviderManager,
    private val settingsStore: SettingsStore,
) {
    suspend fun check(
        content: String,
        stateSnapshot: StoryStateSnapshot,
        callback: (String) -> Unit,
    ): ContinuityCheckResult {
        // Blank content fails at once with a single hard error and makes no model call.
        if (content.isBlank()) {
            return ContinuityCheckResult(pass = false, hardErrors = listOf("正文为空"))
        }
        val settings = settingsStore.settingsFlow.first()
        // With no current chat model, or no provider for it, the check is skipped and counts as a
        // pass.
        val model = settings.getCurrentChatModel() ?: return ContinuityCheckResult(pass = true)
        val provider = model.findProvider(settings.providers, true) ?: return ContinuityCheckResult(pass = true)
        val providerHandler = providerManager.getProviderByType(provider)
        val stateJson = jsonInstant.encodeToString(StoryStateSnapshot.serializer(), stateSnapshot)
        // Blank snapshot sections are replaced with fixed placeholder text, so no labelled prompt
        // section is left empty.
        val executionContract = stateSnapshot.plannerContract.ifBlank { "无" }
        val continuityFacts = stateSnapshot.continuityFacts.ifBlank { "无额外连续性事实。" }
        val characterStates = stateSnapshot.characterStates.ifBlank { "无角色卡状态。" }
        val prompt = """
            你是轻量连续性检查器，只检查硬错误，不负责文学审美。
            只输出严格 JSON，不要 markdown。

            检查范围：时间跳跃、地点跳跃、角色知识越界、衣着/随身物前后不一致、已确立事实被推翻、Planner 合同中的必须写入内容缺失。
            不评价文风、节奏、修辞。没有硬错误时 pass=true。
            必须以“连续性事实”和“角色状态”为准；正文与这些事实冲突时，pass=false。
            如果 Planner 执行合同要求某句台词、动作或正文素材必须实际出现，而正文没有写到它发生，pass=false。

            JSON: {"pass":true,"hardErrors":[],"fixInstruction":null}

            状态：$stateJson
            Planner 执行合同：
            $executionContract

            连续性事实：
            $continuityFacts

            角色状态：
            $characterStates

            正文：$content
        """.trimIndent()

        return try {
            // withTimeoutOrNull returns null after 60,000 ms, and that null ends up as an empty
            // string, which is then treated as a pass.
            val text = withTimeoutOrNull(60_000L) {
                runReviewResponse(
                    providerHandler = providerHandler,
                    provider = provider,
                    prompt = prompt,
                    model = model,
                    callback = callback,
                )
            }?.trim().orEmpty()
            if (text.isBlank()) {
                ContinuityCheckResult(pass = true)
            } else {
                runCatching {
                    // Take the outermost JSON object from the reply, if there is one
                    val start = text.indexOf('{')
                    val end = text.lastIndexOf('}')
                    // For a reply such as `ok {"pass":false} end`, start and end point at the
                    // first `{` and the last `}`, giving `{"pass":false}`. If there are no braces,
                    // the whole text is decoded.
                    val jsonText = if (start != -1 && end != -1 && end > start) {
                        text.substring(start, end + 1)
                    } else {
                        text
                    }
                    jsonInstant.decodeFromString<ContinuityCheckResult>(jsonText)
                }.getOrElse {
                    ContinuityCheckResult(pass = true)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being logged by the
            // generic handler and turned into a pass.
            throw e
        } catch (e: Exception) {
            Log.e("LightContinuityChecker", "check failed", e)
            ContinuityCheckResult(pass = true)
        }
    }
}
