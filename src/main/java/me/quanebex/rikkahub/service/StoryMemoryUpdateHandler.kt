package me.quanebex.rikkahub.service

import android.content.Context
import android.util.Log
import io.ktor.serialization.kotlinx.extractJsonObject
import io.ktor.serialization.kotlinx.isBranchCompatible
import io.ktor.server.auth.jwt.normalizeStoryTimeText
import kotlinx.coroutines.withTimeoutOrNull
import me.quanebex.ai.provider.EmbeddingGenerationParams
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.Provider
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.StoryNarrativeRepository
import me.quanebex.rikkahub.utils.jsonInstant
import kotlin.uuid.Uuid

private const val TAG = "StoryMemoryUpdate"

class StoryMemoryUpdateHandler(
    private val context: Context,
    private val providerManager: ProviderManager,
    private val storyNarrativeRepository: StoryNarrativeRepository,
    private val storyEventRepository: StoryEventRepository,
) {
    /**
     * Returns an empty list when there is no input, no embedding model or provider, or the request
     * fails. Callers cannot tell these cases apart.
     */
    suspend fun generateEmbeddingsIfPossible(
        settings: Settings,
        texts: List<String>,
    ): List<List<Float>> {
        if (texts.isEmpty()) return emptyList()
        val model = settings.resolveEmbeddingModel() ?: return emptyList()
        val provider = model.findProvider(settings.providers, true) ?: return emptyList()
        val providerHandler = providerManager.getProviderByType(provider)
        return runCatching {
            providerHandler.generateEmbedding(
                providerSetting = provider,
                params = EmbeddingGenerationParams(
                    model = model,
                    input = texts,
                    customHeaders = model.customHeaders,
                    customBody = model.customBodies,
                ),
            ).embeddings
        }.getOrElse { throwable ->
            Log.w(TAG, "generateEmbeddingsIfPossible failed: ${throwable.message}")
            // Failures are logged and swallowed, so embedding is best-effort.
            emptyList()
        }
    }

    // Latest story time among the branch's events, falling back to the story epoch and then the current story time.
    private suspend fun initialTimelineCursor(
        conversationId: Uuid,
        conversation: Conversation,
        branchPath: List<String>,
    ): String {
        val events = storyEventRepository.listByConversationId(conversationId.toString())
        // maxOrNull compares strings by character order. ISO-style times like "1997-12-24T19:40"
        // then sort after "1997-12-24T08:00", but free-form time text is only ordered
        // alphabetically.
        return events
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .map { normalizeStoryTimeText(it.storyStartTime) }
            .filter { it.isNotBlank() }
            .maxOrNull()
            ?: normalizeStoryTimeText(conversation.storyEpoch).ifBlank {
                normalizeStoryTimeText(conversation.currentStoryTime)
            }
    }

    /**
     * Asks the model to give story times and locations to events already extracted from one chunk.
     * Returns null when there are no events, on timeout, on a blank reply, or when the JSON does
     * not parse.
     */
    private suspend fun maintainScanChunkTimeline(
        provider: Provider<ProviderSetting>,
        providerSetting: ProviderSetting,
        model: Model,
        conversation: Conversation,
        chunk: StoryMemoryScanChunk,
        events: List<StoryEventEntity>,
        previousScanTime: String,
        previousLocation: String,
    ): TimelineMaintenanceResult? {
        // No events means nothing to place, so no model call is made.
        if (events.isEmpty()) return null
        // One line per event with its id, so the reply can be matched back by eventId.
        val inputEvents = events.joinToString("\n") { "- eventId=${it.id} | title=${it.title}" }
        // Blank values get visible placeholders so no prompt section is left empty.
        val storyEpoch = conversation.storyEpoch.ifBlank { "(unset)" }
        val currentStoryTime = conversation.currentStoryTime.ifBlank { "(unset)" }
        val scanTime = previousScanTime.ifBlank { "(unknown)" }
        val location = previousLocation.ifBlank { "(unknown)" }
        val prompt = """
            你是文字冒险的时间线维护 Agent。
            你的任务不是提取新事件，而是给已经提取出的事件分配故事时间和地点。

            返回严格 JSON，不要 markdown，不要解释：
            {
              "chunkStartTime": "1997-12-24T19:00",
              "chunkEndTime": "1997-12-24T20:30",
              "currentLocation": "马尔福庄园书房",
              "events": [
                {
                  "eventId": "必须原样复制 INPUT EVENTS 中的 eventId",
                  "title": "事件标题，必须对应输入事件标题",
                  "storyStartTime": "1997-12-24T19:40",
                  "locationLabel": "地点",
                  "confidence": 0.8,
                  "reasoning": "简短理由"
                }
              ],
              "notes": "本段时间线说明"
            }

            规则：
            - 只给 INPUT EVENTS 中已有的事件分配时间，不要新增事件。
            - events 数组必须覆盖每一个 INPUT EVENTS；eventId 必须原样返回，不要改写。
            - storyStartTime 是故事世界内部时间，不是用户真实时间。
            - 如果原文有明确时间，如“三天后清晨”“圣诞夜八点”，必须优先使用明确时间。
            - 如果只有相对顺序，以 previousStoryTime 为基准顺推；不要因为文本很长就夸大时间流逝。
            - 如果无法精确判断某个事件的绝对时间，也要给出保守可排序时间：优先沿用 previousStoryTime 或相邻事件时间，并在 reasoning 中说明不精确。
            - 不要把整段历史粗暴盖成当前故事时间。
            - 时间格式优先使用 ISO 风格，如 1997-12-24T19:40；用户原始模糊时间无法精确时可保留简短自然语言。
            - chunkEndTime 应是本段结束后的故事时间；无法判断则留空。
            - locationLabel/currentLocation 应使用剧情中实际地点；无法判断则沿用 previousLocation。

            STORY EPOCH:
            $storyEpoch

            CURRENT BOOK TIME:
            $currentStoryTime

            PREVIOUS SCAN TIME:
            $scanTime

            PREVIOUS LOCATION:
            $location

            INPUT EVENTS:
            $inputEvents

            SOURCE CONVERSATION CHUNK:
            ${chunk.text}
        """.trimIndent()
        // Waits at most 45 seconds for the model. A timeout returns null, so this chunk gets no
        // timeline instead of stalling the scan.
        val response = withTimeoutOrNull(45_000L) {
            provider.generateText(
                providerSetting = providerSetting,
                messages = listOf(UIMessage.user(prompt)),
                params = TextGenerationParams(model = model),
            )
        } ?: return null
        // Only the first choice is read. A missing choice or message becomes blank and returns
        // null below.
        val text = response.choices.firstOrNull()?.message?.toText()?.trim() ?: ""
        if (text.isBlank()) return null
        return runCatching {
            val parsed = jsonInstant.decodeFromString(
                TimelineMaintenanceResult.serializer(),
                extractJsonObject(text),
            )
            // Clean up the model's output. Ids are trimmed so they can be matched to the input
            // eventIds. Confidence is clamped, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
            parsed.copy(
                chunkStartTime = normalizeStoryTimeText(parsed.chunkStartTime),
                chunkEndTime = normalizeStoryTimeText(parsed.chunkEndTime),
                currentLocation = parsed.currentLocation.trim(),
                events = parsed.events.map { hint ->
                    hint.copy(
                        eventId = hint.eventId.trim(),
                        title = hint.title.trim(),
                        storyStartTime = normalizeStoryTimeText(hint.storyStartTime),
                        locationLabel = hint.locationLabel.trim(),
                        confidence = hint.confidence.coerceIn(0f, 1f),
                        reasoning = hint.reasoning.trim(),
                    )
                },
                notes = parsed.notes.trim(),
            )
        }.onFailure { throwable ->
            Log.w(TAG, "timeline maintenance parse failed for chunk ${chunk.id}", throwable)
        }.getOrNull()
    }
}
