/*
 * Asks the current chat model how much story time passed in the latest exchanges and parses its
 * JSON reply into a TimeAssessResult. assessTime reads the story time and location, picks the chat
 * model and its provider from settings, and builds a prompt from recent messages. It sends one
 * request with reasoning off and passes the raw reply to the callback before parsing. A blank
 * time, missing model or provider, timeout, request failure or unparseable reply all give null.
 */
package me.quanebex.rikkahub.service

import android.util.Log

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.decodeFromString

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.utils.JsonInstant

/**
 * 经过时间评估 Agent
 * 评估最近一轮故事剧情在真实世界中大约需要多少时间。
 */
class TimeBaseAgent(
    private val providerManager: ProviderManager,
    private val settingsStore: SettingsStore
) {
    /**
     * 分析最近对话并返回建议的时间流逝
     * @param onResult 接收模型原始响应文本的回调
     */
    suspend fun assessTime(state: Conversation, onResult: (String) -> Unit): TimeAssessResult? {
        // Falls back to storyEpoch when currentStoryTime is blank. With neither set there is no
        // anchor time, so the method returns before reading settings.
        val currentTime = normalizeStoryTimeText(state.currentStoryTime.ifBlank { state.storyEpoch })
        if (currentTime.isBlank()) return null
        val settings = settingsStore.settingsFlow.first()
        val model = settings.getCurrentChatModel() ?: return null
        val providerSetting = model.findProvider(settings.providers, true) ?: return null
        val provider = providerManager.getProviderByType(providerSetting)

        // Keeps the newest six non-system messages, or all of them if there are fewer.
        val recentMessages = state.currentMessages
            .filter { it.role != MessageRole.SYSTEM }
            .takeLast(6)

        val recentConversation = recentMessages
            .joinToString("\n\n") { message ->
                val role = if (message.role == MessageRole.USER) "用户" else "助手"
                // Each message is capped at 400 characters. Six full messages plus role tags and
                // separators exceed 2400, so the joined text may cut the last one short.
                val text = message.toText().trim().take(400)
                "[$role]: $text"
            }
            .take(2400)
            .ifBlank { "无最近对话。" }

        val prompt = """
            评估最近一轮故事剧情在真实世界中大约需要多少时间。

            规则：
            - 根据常识判断，不依赖文本长度
            - 一段详细打斗描写可能只过了 2 分钟
            - 一句"三天后"就过了 72 小时
            - 如果对话只是闲聊/讨论，可能只过了 5-10 分钟
            - 如果角色换了场景、做了长途旅行，时间相应增加

            当前故事时间：$currentTime
            当前位置：${state.currentLocation.ifBlank { "(未设置)" }}
            最近对话：
            $recentConversation

            返回 JSON：
            {"elapsed":"30 minutes","newStoryTime":"1997-12-25T20:00","newLocation":"","reasoning":"..."}
        """.trimIndent()

        // A timeout and a caught request failure both become null and end the method.
        val response = withTimeoutOrNull(15_000L) {
            runCatching {
                provider.generateText(
                    providerSetting = providerSetting,
                    messages = listOf(me.quanebex.ai.ui.UIMessage.user(prompt)),
                    params = me.quanebex.rikkahub.service.backgroundTextGenerationParams(
                        model,
                        me.quanebex.ai.core.ReasoningLevel.OFF,
                    )
                )
            }.onFailure {
                Log.w("TimeBaseAgent", "assessTime failed", it)
            }.getOrNull()
        } ?: return null

        // 原始响应文本交给回调
        val raw = response.choices.firstOrNull()?.message?.toText()?.trim().orEmpty()
        // The callback receives the reply even when it is blank or later fails to parse.
        onResult(raw)
        if (raw.isBlank()) return null

        return runCatching {
            // 只截取第一个 '{' 到最后一个 '}' 之间的 JSON 部分
            val start = raw.indexOf('{')
            val end = raw.lastIndexOf('}')
            // For "Sure: {...} ok", only the text from the first brace to the last brace is
            // decoded. Without both braces in that order, the whole reply is tried.
            val jsonText = if (start != -1 && end != -1 && end > start) raw.substring(start, end + 1) else raw
            val json = JsonInstant.decodeFromString<TimeAssessResult>(jsonText)
            // newStoryTime goes through the same normalization as the input time.
            TimeAssessResult(
                elapsed = json.elapsed,
                newStoryTime = normalizeStoryTimeText(json.newStoryTime),
                newLocation = json.newLocation,
                reasoning = json.reasoning
            )
        }.onFailure {
            Log.w("TimeBaseAgent", "parse failed", it)
        }.getOrNull()
    }
}
