package me.quanebex.rikkahub.service

import android.util.Log
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.ai.transformers.TransformContext
import me.quanebex.rikkahub.data.ai.transformers.buildStoryPlanReviewPrompt
import me.quanebex.rikkahub.data.ai.transformers.buildStoryPlannerPrompt
import me.quanebex.rikkahub.data.ai.transformers.buildStoryPromptSections
import me.quanebex.rikkahub.data.ai.transformers.toPromptBlock
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryAgentDepth
import me.quanebex.rikkahub.data.model.StoryPlannerInput
import me.quanebex.rikkahub.data.model.StoryPlannerOutput
import me.quanebex.rikkahub.data.model.StoryPromptSectionType
import me.quanebex.rikkahub.service.writing.StoryStateSnapshot
import me.quanebex.rikkahub.utils.jsonInstant

/** The log tag of a story turn's progress texts. */
private const val TAG = "StoryTurn"

/**
 * Plans the story turn that answers the last user message of [history] (the messages before the
 * reply in [conversation]) by the story depth of [storyContext]'s assistant, with the clarification
 * agent's last guidance and pacing, the session's storyGenerationStatus showing Planning. The
 * planner reads the facts that the writer's story prompt gives for the same turn
 * ([buildStoryPromptSections] over [storyContext], the context the input transformers get, before
 * the plan): the scene, the active characters, the triggered world-book entries and the relevant
 * events. LIGHT asks the planner once and has the plan reviewed
 * ([FastStoryPipeline.runReview]), asking once more with the review's reason when it does not
 * pass; MEDIUM and HEAVY take the judge's pick of parallel plans
 * ([MediumStoryPipeline.runParallelPlans]). With no plan (a reply that does not parse, a failed
 * request) the status is Failed at Planning and the error is thrown.
 */
internal suspend fun ChatService.planStoryTurn(
    conversation: Conversation,
    history: List<UIMessage>,
    storyContext: TransformContext,
    providerSetting: ProviderSetting,
): StoryPlannerOutput {
    val assistant = storyContext.assistant
    val model = storyContext.model
    val status = getOrCreateSession(conversation.id).storyGenerationStatus
    val userText = history.lastOrNull { it.role == MessageRole.USER }?.toText().orEmpty()
    val enabledCards = conversation.characterCards.filter { it.enabled }
    val clarification = getOrCreateSession(conversation.id).clarificationAgentState.value
    val facts = buildStoryPromptSections(
        messages = history,
        assistant = assistant,
        modeInjections = storyContext.settings.modeInjections,
        lorebooks = storyContext.settings.lorebooks,
        allowedModeIds = storyContext.modeInjectionIds,
        allowedLorebookIds = storyContext.lorebookIds,
        dynamicContents = storyContext.dynamicContents,
        characterCards = storyContext.characterCards,
        context = storyContext.memoryContext,
    ).dynamicSections
    fun sectionLines(type: StoryPromptSectionType) =
        facts.filter { it.type == type }.flatMap { it.content.lines() }.filter { it.isNotBlank() }
    val input = StoryPlannerInput(
        userIntent = userText,
        inputConstraint = detectStoryUserIntentConstraint(
            userText,
            enabledCards,
            filterPlannerCharacterCardsForCurrentTurn(enabledCards, conversation),
        ),
        clarificationGuidance = clarification.lastGuidance,
        pacingMode = clarification.pacingMode,
        carefulGranularity = clarification.granularity,
        customCarefulRule = clarification.customGranularity,
        recentContext = history.filter { it.role != MessageRole.SYSTEM }.takeLast(6)
            .map { "[${it.role.name}] ${it.toText()}" },
        sceneFacts = sectionLines(StoryPromptSectionType.SceneFacts),
        activeCharacterFacts = sectionLines(StoryPromptSectionType.ActiveCharacters),
        lorebookFacts = sectionLines(StoryPromptSectionType.LorebookFacts),
        recalledMemories = storyContext.memoryContext?.relevantEvents.orEmpty().map { "${it.title}：${compactLocalWritingText(100, it.summary)}" },
    )
    status.value = StoryGenerationStatus.Planning(input)
    Log.i(TAG, "剧情规划中（${assistant.storyMode.label} · ${assistant.storyAgentDepth.label}）")
    val prompt = buildStoryPlannerPrompt(input)
    val plan = try {
        when (assistant.storyAgentDepth) {
            StoryAgentDepth.LIGHT -> requestStoryPlan(prompt, model, providerSetting)?.let { first ->
                val review = fastStoryPipeline.runReview(buildStoryPlanReviewPrompt(input, first)) {}
                if (review.passed) {
                    first
                } else {
                    Log.i(TAG, "规划未通过审查，重新规划：${review.reason.orEmpty()}")
                    val reason = review.reason?.takeIf { it.isNotBlank() } ?: "未说明原因"
                    requestStoryPlan("$prompt\n\n上一版规划未通过审查：$reason\n请修正后重新输出完整的 JSON。", model, providerSetting)
                }
            }

            StoryAgentDepth.MEDIUM, StoryAgentDepth.HEAVY -> mediumStoryPipeline.runParallelPlans(
                planPrompt = prompt,
                userInput = userText,
                onProgress = { Log.i(TAG, it) },
                onRawTrace = { _, _ -> },
            )
        }
    } catch (e: Exception) {
        status.value = StoryGenerationStatus.Failed(StoryGenerationStage.Planning, null)
        throw e
    }
    if (plan == null) {
        status.value = StoryGenerationStatus.Failed(StoryGenerationStage.Planning, null)
        error("剧情规划失败：模型没有给出可用的规划")
    }
    Log.i(TAG, "规划完成：${plan.dramaticQuestion}")
    return plan
}

/** The planner's reply to [prompt] as a [StoryPlannerOutput]; null when it does not parse. */
private suspend fun ChatService.requestStoryPlan(prompt: String, model: Model, providerSetting: ProviderSetting): StoryPlannerOutput? {
    val reply = providerManager.getProviderByType(providerSetting)
        .generateText(providerSetting, listOf(UIMessage.user(prompt)), backgroundTextGenerationParams(model, ReasoningLevel.OFF))
        .choices.firstOrNull()?.message?.toText().orEmpty()
    return runCatching { jsonInstant.decodeFromString(StoryPlannerOutput.serializer(), extractJsonObject(reply)) }
        .onFailure { Log.w(TAG, "planner reply does not parse", it) }
        .getOrNull()
}

/**
 * The HEAVY depth's reply: [LocalWritingWorkshop.run] drafts, critiques, revises and checks the
 * text against the story state of [conversation] (its story memory, cards and the [plan]'s
 * contract); its stages go to the log.
 */
internal suspend fun ChatService.writeStoryWithWorkshop(
    conversation: Conversation,
    history: List<UIMessage>,
    assistant: Assistant,
    plan: StoryPlannerOutput,
): UIMessage {
    val context = storyMemoryUpdateHandler.buildPromptContext(conversation)
    val snapshot = StoryStateSnapshot(
        compactScene = context.sceneState
            ?.let { compactLocalWritingText(200, "${it.timeLabel} / ${it.locationLabel}：${it.situationSummary}") }
            .orEmpty(),
        compactRelationship = context.relationshipFacts.take(5)
            .joinToString("\n") { "${it.subjectName} -> ${it.targetName}：${compactLocalWritingText(80, it.summary)}" },
        recentEvents = context.relevantEvents.take(4)
            .joinToString("\n") { "${it.title}：${compactLocalWritingText(100, it.summary)}" },
        chapterGoal = context.chapterIntent?.shortGoal.orEmpty(),
        userPreferences = context.userPreferences.take(3)
            .joinToString("\n") { compactLocalWritingText(80, it.preference.ifBlank { it.summary }) },
        characterStates = buildLocalWritingCharacterStates(conversation, context),
        continuityFacts = buildLocalWritingContinuityFacts(context),
        plannerContract = plan.toPromptBlock(),
    )
    val result = localWritingWorkshop.run(
        userInput = history.lastOrNull { it.role == MessageRole.USER }?.toText().orEmpty(),
        history = history,
        stateSnapshot = snapshot,
        assistant = assistant,
        onStage = { Log.i(TAG, it) },
        onPreview = { Log.i(TAG, it) },
        onAgent = { Log.i(TAG, it) },
        onTrace = { _, _ -> },
    )
    return UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text(result.text)))
}
