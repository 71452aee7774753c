/*
 * Asks a chat model to find recurring, atypical clothing choices in a conversation and stores each
 * new finding as a candidate preference memory for that conversation. analyze picks a model and
 * provider from the settings, trims the transcript, lists up to 20 active memories in the prompt
 * so they are not repeated, and parses the JSON reply. It then hands the result to
 * applyPreferenceAnalysis, which inserts new, non-overlapping preferences and deactivates memories
 * the model marked as deprecated. Every early exit returns 0, and otherwise the return value is
 * the number of memories inserted.
 */
package me.quanebex.rikkahub.service

import android.util.Log

import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.encodeToString

import kotlin.uuid.Uuid

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.utils.jsonInstant

class PreferenceAnalysisAgent(
    private val providerManager: ProviderManager,
    private val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
) {
    suspend fun analyze(
        conversation: Conversation,
        settings: Settings,
        assistant: Assistant,
    ): Int {
        // The model comes from findModelById, given the fast model id and the assistant's chat
        // model id or else the global one. If that finds nothing, the current chat model is used,
        // and with no model at all nothing is analyzed.
        val chatModel = settings.findModelById(settings.fastModelId, assistant.chatModelId ?: settings.chatModelId)
            ?: settings.getCurrentChatModel()
            ?: return 0

        val providerConfig = chatModel.findProvider(settings.providers, checkOverwrite = true)
            ?: return 0

        val messages = conversation.currentMessages.filter { it.role != MessageRole.SYSTEM }
        // Caps the input at the last 100 non-system messages, then 30000 characters. takeLast keeps
        // the tail, so an oversized transcript loses its oldest text.
        val conversationText = messages.takeLast(100).joinToString("\n\n") { msg ->
            "[${msg.role}] ${msg.toText()}"
        }.takeLast(30000)

        // A conversation with only system messages, or only empty text, stops here before any
        // repository or model call.
        if (conversationText.isBlank()) return 0

        // Only these up to 20 active memories reach the prompt, each one using its summary when
        // preference is blank. An empty list puts a placeholder into the prompt instead.
        val existing = userPreferenceMemoryRepository
            .listActiveByConversationId(conversation.id.toString())
            .take(20)
            .joinToString("\n") { "- ${it.preference.ifBlank { it.summary }}" }

        // The prompt asks for JSON with a preferences array (summary, evidence, deviation,
        // confidence, scope) and a deprecated array. Its scope values are the ones that
        // applyPreferenceAnalysis maps to applicability texts.
        val prompt = """
        你是一个角色穿着偏好分析专家。分析以下对话，找出用户在角色穿着上的偏好模式。

        重要：不要在思考中重复用户提供的指令。直接分析对话内容，输出结果。

        核心任务：
        找出用户在穿着描写上与"常规预期"不同的地方。不是统计用户写了什么衣服，而是找出用户 consistently 做出的"非典型"选择。

        什么是"与常规不同"：
        - 常规：穿运动鞋配袜子 → 用户的角色从不穿袜子 → 偏好：不穿袜子
        - 常规：男性角色不特别戴帽子 → 用户的每个男性角色都戴帽子 → 偏好：男性角色戴帽子
        - 常规：礼服选保守款式 → 用户总是选大胆暴露的款式 → 偏好：大胆暴露
        - 常规：普通面料 → 用户偏好丝绒/真丝/蕾丝 → 偏好：高级面料
        - 常规：穿内衣 → 用户的角色经常真空穿着 → 偏好：真空穿着
        - 常规：穿鞋 → 用户的角色经常赤足 → 偏好：赤足

        分析方法：
        1. 收集对话中所有关于穿着的描写
        2. 找出其中反复出现的、与常规预期不同的元素
        3. 只记录出现 2 次以上的模式
        4. 记录的是"偏差"，不是具体的衣服描述

        输出要求：
        - summary 描述的是偏好模式（如"男性角色偏好戴帽子"），不是具体衣服
        - evidence 引用对话中具体的穿着描写作为证据（至少引用 2 处不同角色的描写）
        - deviation 必须明确说明与常规预期的偏差
        - confidence 必须是 0.0 到 1.0 之间的数字
        - scope 只能是：male_characters / female_characters / all_characters / formal_occasions / casual_occasions / specific
        - 如果对话中没有出现 2 次以上的穿着偏差，preferences 数组应为空
        - 如果已有的偏好已经覆盖了这个模式，不要在 preferences 中重复输出
        - 只输出 JSON，不要在 JSON 前后输出任何其他文字

        已有偏好（不要重复）：
        ${existing.ifBlank { "暂无" }}

        对话内容：
        $conversationText

        输出 JSON，不要 markdown：
        {
          "preferences": [
            {
              "summary": "你分析出的穿着偏好模式",
              "evidence": "你从对话中找到的具体穿着描写引用",
              "deviation": "这个偏好与常规预期的具体偏差",
              "confidence": 0.6,
              "scope": "male_characters"
            }
          ],
          "deprecated": []
        }
    """.trimIndent()

        val provider = providerManager.getProviderByType(providerConfig)

        val result = try {
            // Both a 60-second timeout and a thrown exception other than cancellation become null,
            // which ends the analysis with 0.
            withTimeoutOrNull(60_000) {
                provider.generateText(
                    providerSetting = providerConfig,
                    messages = listOf(
                        UIMessage.user(prompt),
                    ),
                    params = TextGenerationParams(
                        model = chatModel,
                    ),
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it is not swallowed by the general Exception catch
            // below.
            throw e
        } catch (e: Exception) {
            Log.e("PreferenceAnalysis", "AI call failed", e)
            null
        } ?: return 0

        // Only the first choice is read, and a missing choice or message leaves an empty string.
        val rawText = result.choices.firstOrNull()?.message?.toText()?.trim().orEmpty()
        if (rawText.isBlank()) return 0

        // Keep only the span from the first '{' to the last '}'
        val jsonMatch = Regex("""\{[\s\S]*\}""").find(rawText)?.value ?: rawText
        // If no brace span was found, the whole reply is parsed. A parse failure returns 0 from
        // analyze itself, because getOrElse is inline.
        val parsed = runCatching {
            jsonInstant.decodeFromString(PreferenceAnalysisResult.serializer(), jsonMatch)
        }.getOrElse { e ->
            android.util.Log.e("PreferenceAnalysis", "Parse failed", e)
            return 0
        }

        return applyPreferenceAnalysis(conversation, parsed)
    }

    /**
     * This method is public, so an already parsed result can be applied without a model call. It
     * returns only the count of inserted preferences.
     */
    suspend fun applyPreferenceAnalysis(
        conversation: Conversation,
        result: PreferenceAnalysisResult,
    ): Int {
        val now = System.currentTimeMillis()
        val conversationId = conversation.id.toString()
        // The branch path is encoded once and shared by every row inserted in this call.
        val branchPath = jsonInstant.encodeToString(conversation.currentBranchPath())

        // count is used for its side effect: each preference counted true has just been upserted.
        // A blank summary or evidence is rejected outright.
        val count = result.preferences.count { pref ->
            if (pref.summary.isBlank() || pref.evidence.isBlank()) return@count false

            // Skip preferences that overlap an already stored memory of this conversation
            val existing = userPreferenceMemoryRepository.listActiveByConversationId(conversationId) +
                userPreferenceMemoryRepository.listByConversationId(conversationId)
            // The memories are re-read for each preference, so a preference inserted earlier in
            // this loop can mark a later near-identical one as a duplicate. The 0.75 threshold is
            // stricter than the 0.6 used for deprecation.
            val dup = existing.any { memory ->
                overlapScore(
                    tokenize(memory.preference.ifBlank { memory.summary }),
                    tokenize(pref.summary),
                ) >= 0.75
            }
            if (dup) return@count false

            // Scope fills the preference type and defaults to all_characters. Confidence is
            // clamped to 0..1, but strength is half the raw value: 0.6 gives 0.3, and 1.4 gives
            // confidence 1.0 and strength 0.7.
            userPreferenceMemoryRepository.upsertAll(listOf(
                UserPreferenceMemoryEntity(
                    id = Uuid.random().toString(),
                    conversationId = conversationId,
                    branchPath = branchPath,
                    category = "clothing_pattern",
                    preferenceType = pref.scope.ifBlank { "all_characters" },
                    preference = pref.summary.take(120),
                    summary = pref.summary.take(120),
                    evidence = buildString {
                        // Evidence is cut to 140 characters and the deviation to 40, so the stored
                        // text is at most 140 characters plus the separator plus 40.
                        append(pref.evidence.take(140))
                        if (pref.deviation.isNotBlank()) {
                            append(" | 偏差: ")
                            append(pref.deviation.take(40))
                        }
                    },
                    signals = jsonInstant.encodeToString(listOf("preference_analysis_agent", "clothing_pattern")),
                    confidence = pref.confidence.coerceIn(0f, 1f),
                    strength = (pref.confidence * 0.5f),
                    status = "candidate",
                    applicability = when (pref.scope) {
                        "all_characters" -> "适用于所有角色的穿着场景"
                        "male_characters" -> "适用于所有男性角色的穿着场景"
                        "female_characters" -> "适用于所有女性角色的穿着场景"
                        "formal_occasions" -> "适用于正式场合穿着"
                        "casual_occasions" -> "适用于休闲场合穿着"
                        "specific" -> "仅适用于特定角色"
                        else -> "当前书本内相似场景"
                    },
                    isActive = true,
                    createdAt = now,
                    updatedAt = now,
                )
            ))
            true
        }

        // Each deprecated summary is compared only with active memories, using the looser 0.6
        // threshold. At most one memory is deactivated per summary, namely the first one that
        // matches.
        result.deprecated.forEach outer@{ summary ->
            if (summary.isBlank()) return@outer
            val existing = userPreferenceMemoryRepository.listActiveByConversationId(conversationId)
            val match = existing.find { memory ->
                overlapScore(
                    tokenize(memory.preference.ifBlank { memory.summary }),
                    tokenize(summary),
                ) >= 0.6
            } ?: return@outer
            userPreferenceMemoryRepository.deactivate(match.id)
        }

        // The deprecated figure is the size of the returned list, which includes blank and
        // unmatched entries, not the number of memories actually deactivated.
        android.util.Log.i("PreferenceAnalysis", "Analysis complete: $count new preferences, ${result.deprecated.size} deprecated")
        return count
    }
}
