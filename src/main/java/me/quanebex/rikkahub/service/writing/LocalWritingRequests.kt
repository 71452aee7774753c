package me.quanebex.rikkahub.service.writing

import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.service.backgroundTextGenerationParams
import me.quanebex.rikkahub.service.generateTextWithRawTrace
import me.quanebex.rikkahub.utils.jsonInstant

/*
 * The model requests of the local writing agents, each the whole text of one reply (streamed into
 * the agent's trace callback as it comes).
 */

/**
 * The reply of [model] to [messages] at [temperature], after [systemPrompt] when it is not blank;
 * the workshop's DraftWriter asks for [assistant]'s story this way.
 */
suspend fun requestText(
    providerHandler: Provider<ProviderSetting>,
    provider: ProviderSetting,
    messages: List<UIMessage>,
    model: Model,
    systemPrompt: String,
    temperature: Float,
    assistant: Assistant,
    onTrace: (GenerationTrace) -> Unit,
): String = generateTextWithRawTrace(
    provider = providerHandler,
    setting = provider,
    messages = systemMessages(systemPrompt) + messages,
    params = backgroundTextGenerationParams(model, ReasoningLevel.OFF).copy(temperature = temperature),
    onRawDelta = onTrace,
)

/**
 * The LocalCritic's review of the draft [content] against the story [state]: a reply that should
 * hold a [LocalCritique] JSON object (the [pipeline] parses and normalises it).
 */
suspend fun critiqueRequest(
    providerHandler: Provider<ProviderSetting>,
    provider: ProviderSetting,
    pipeline: LocalCritic,
    content: String,
    state: StoryStateSnapshot,
    model: Model,
    callback: (String) -> Unit,
): String {
    val prompt = """
        你是本地写作工作坊的 LocalCritic，审读一段互动小说正文初稿。
        只输出严格 JSON，不要 markdown。

        审稿重点：是否执行了 Planner 执行合同（戏剧动作、必须写入内容、结尾落点）、节奏是否失衡、人物言行是否失真、是否有空洞铺陈或跑题。
        只提出需要修订的具体问题，最多 3 条；没有值得修订的问题时 pass 为 true，problems 为空列表。
        revisionInstruction 写成一条可以直接执行的修订指令。

        JSON 格式：{"pass": 布尔值, "mainIssue": 主要问题, "problems": [问题], "revisionInstruction": 修订指令}

        当前状态：${jsonInstant.encodeToString(StoryStateSnapshot.serializer(), state)}
        Planner 执行合同：${state.plannerContract.ifBlank { "无" }}

        正文：$content
    """.trimIndent()
    return runReviewResponse(providerHandler, provider, prompt, model, callback)
}

/** The reply of [model] to the single user message [prompt], at the low temperature of a review. */
suspend fun runReviewResponse(
    providerHandler: Provider<ProviderSetting>,
    provider: ProviderSetting,
    prompt: String,
    model: Model,
    callback: (String) -> Unit,
): String = generateTextWithRawTrace(
    provider = providerHandler,
    setting = provider,
    messages = listOf(UIMessage.user(prompt)),
    params = backgroundTextGenerationParams(model, ReasoningLevel.OFF).copy(temperature = 0.1f),
    onRawDelta = callback,
)

/**
 * [text] rewritten by [model] as [stylePrompt] (the system message) directs, in [targetLanguage];
 * the pieces stream into [onStreamUpdate].
 */
suspend fun Provider<ProviderSetting>.translateText(
    providerSetting: ProviderSetting,
    text: String,
    targetLanguage: TranslateTargetLanguage,
    model: Model,
    stylePrompt: String,
    onStreamUpdate: (String) -> Unit,
): String = generateTextWithRawTrace(
    provider = this,
    setting = providerSetting,
    messages = systemMessages(stylePrompt) + UIMessage.user(text),
    params = backgroundTextGenerationParams(model, ReasoningLevel.OFF),
    onRawDelta = onStreamUpdate,
)

/** [prompt] as the system message, or none when it is blank. */
private fun systemMessages(prompt: String): List<UIMessage> =
    prompt.takeIf { it.isNotBlank() }
        ?.let { listOf(UIMessage(role = MessageRole.SYSTEM, parts = listOf(UIMessagePart.Text(it)))) }
        .orEmpty()
