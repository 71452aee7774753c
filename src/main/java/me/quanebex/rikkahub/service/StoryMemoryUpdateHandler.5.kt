package me.quanebex.rikkahub.service

import android.util.Log
import kotlin.uuid.Uuid
import kotlinx.serialization.encodeToString
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.StoryEventDraft
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.utils.jsonInstant

class StoryMemoryUpdateHandler(
    val storyEventRepository: StoryEventRepository,
    val database: me.quanebex.rikkahub.data.db.AppDatabase,
) {
    companion object {
        private const val TAG = "StoryMemoryUpdate"
    }

    suspend fun persistStoryEvents(
        settings: Settings,
        conversationId: Uuid,
        branchPath: List<String>,
        messageNodeId: String?,
        sourceMessageId: String?,
        drafts: List<StoryEventDraft>,
        fallbackStoryStartTime: String,
        storyStartTimeByEventTitleHash: Map<String, TimelineEventTimeHint>,
    ): Int {
        if (drafts.isEmpty()) {
            return 0
        }
        val now = System.currentTimeMillis()
        val branchPathJson = jsonInstant.encodeToString(branchPath)
        // Only events on a compatible branch are candidates for merging. Events from other
        // branches are never touched.
        val existing = storyEventRepository
            .listByConversationId(conversationId.toString())
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .toMutableList()

        val normalizedDrafts = drafts.mapNotNull { draft ->
            val title = draft.title.trim()
            val summary = draft.summary.trim()
            // Drafts with a blank title or summary are dropped before any other step.
            if (title.isBlank() || summary.isBlank()) return@mapNotNull null
            // toSet drops duplicate names and keeps the first-seen order.
            val charactersInvolved = draft.charactersInvolved.map { it.trim() }.filter { it.isNotBlank() }.toSet().toList()
            val locationLabel = draft.locationLabel.trim()
            val eventTypeRaw = draft.eventType.trim()
            val eventTypeText = "$eventTypeRaw $title $summary"
            // The first matching group wins, so the order decides ties. For example, text
            // containing both 决定 and 冲突 becomes 决策. An unmatched raw type is kept, cut to 12
            // characters.
            val normalizedEventType = when {
                containsAny(eventTypeText, "决定", "选择", "承诺", "答应", "拒绝") -> "决策"
                containsAny(eventTypeText, "发现", "得知", "揭示", "暴露", "线索") -> "信息"
                containsAny(eventTypeText, "冲突", "争吵", "战斗", "对抗", "惩罚") -> "冲突"
                containsAny(eventTypeText, "关系", "信任", "敌对", "暧昧", "亲近", "疏远") -> "关系"
                containsAny(eventTypeText, "移动", "离开", "抵达", "进入", "转场") -> "转场"
                containsAny(eventTypeText, "仪式", "宴会", "会议", "课堂", "聚会") -> "场景"
                eventTypeRaw.isNotBlank() -> eventTypeRaw.take(12)
                else -> "事件"
            }
            val draft2 = draft.copy(
                title = title,
                summary = summary,
                charactersInvolved = charactersInvolved,
                locationLabel = locationLabel,
                eventType = normalizedEventType,
            )

            // Importance is capped by the strongest keyword tier found in the event text
            val text = "${draft2.eventType} ${draft2.title} ${draft2.summary}"
            val highImportance = listOf(
                "死亡",
                "杀死",
                "背叛",
                "决裂",
                "暴露身份",
                "公开",
                "真相揭示",
                "不可逆",
                "宣战",
                "订婚",
                "分手",
                "出柜",
                "伏地魔",
                "黑魔王",
                "家族立场",
            )
            val mediumImportance = listOf(
                "决定",
                "承诺",
                "拒绝",
                "发现",
                "揭示",
                "冲突",
                "对抗",
                "关系转折",
                "邀请",
                "威胁",
            )
            val adjusted = when {
                // The keyword tier sets the allowed importance range. High-tier text keeps 1..5,
                // medium-tier text is clamped to 1..3, and other text to 1..2. For example, a
                // draft rated 4 whose text has only a medium keyword is stored as 3, and a draft
                // rated 0 with no keyword is stored as 1.
                highImportance.any { text.contains(it) } -> draft2.importance.coerceIn(1, 5).coerceAtMost(5)
                mediumImportance.any { text.contains(it) } -> draft2.importance.coerceIn(1, 5).coerceAtMost(3)
                else -> draft2.importance.coerceIn(1, 2)
            }
            draft2.copy(importance = adjusted)
        }
        // All drafts may have been dropped as blank, and then nothing is embedded or written.
        if (normalizedDrafts.isEmpty()) {
            return 0
        }

        val embeddingTexts = normalizedDrafts.map { "${it.title}\n${it.summary}" }
        val embeddings = generateEmbeddingsIfPossible(settings, embeddingTexts)
        val model = resolveEmbeddingModel(settings)
        // The vector column is set up only when the first embedding exists, and its dimension is
        // taken from that vector. A failure is only logged, so the events are still saved.
        if (embeddings.firstOrNull() != null) {
            runCatching {
                val db = database.openHelper.writableDatabase
                db.vectorScalarQuery(
                    "SELECT vector_init('story_event', " +
                        "'embedding_blob', " +
                        "'type=FLOAT32,dimension=${embeddings.first()!!.size},distance=COSINE'" +
                        ")"
                )
            }.onFailure { e ->
                Log.w(TAG, "ensureVectorReady failed: ${e.message}")
            }
        }
        // Drafts are processed one at a time so later drafts can match events merged or added by earlier ones
        val entities = normalizedDrafts.asSequence().mapIndexed { index, draft ->
            val dedupeTitle = eventDedupeKey(draft.title, draft.summary)
            val effectiveDedupe = dedupeTitle

            val existingIndex = existing.indexOfFirst { item ->
                val existingTitle = eventDedupeKey(item.title, item.summary)
                if (existingTitle == effectiveDedupe) {
                    return@indexOfFirst true
                }
                val existingCharacters = decodeJsonStringSet(item.charactersInvolved)
                val incomingCharacters = draft.charactersInvolved.map { it.trim() }.filter { it.isNotBlank() }.toSet()
                // Two sets of characters that are both non-empty and share no name rule out a
                // match, even if the text overlaps.
                if (existingCharacters.isNotEmpty() && incomingCharacters.isNotEmpty() && existingCharacters.intersect(incomingCharacters).isEmpty()) {
                    return@indexOfFirst false
                }
                if (item.locationLabel.isNotBlank() && draft.locationLabel.isNotBlank() && item.locationLabel != draft.locationLabel) {
                    return@indexOfFirst false
                }
                if (item.eventType.isNotBlank() && draft.eventType.isNotBlank() && item.eventType != draft.eventType) {
                    return@indexOfFirst false
                }
                val ta = tokenize(item.title)
                val tb = tokenize(draft.title)
                val sa = tokenize(item.summary)
                val sb = tokenize(draft.summary)
                // Title overlap needs at least 0.6 and summary overlap at least 0.45. Either one
                // is enough once the character, location and type checks have passed.
                overlapScore(ta, tb) >= 0.6 || overlapScore(sa, sb) >= 0.45
            }

            val baseId = if (existingIndex >= 0) existing[existingIndex].id else Uuid.random().toString()
            // Adding the draft index gives events from one batch distinct, ordered timestamps.
            val baseCreatedAt = if (existingIndex >= 0) existing[existingIndex].createdAt else (now + index)
            val mergedCharacters = (
                (if (existingIndex >= 0) decodeJsonStringSet(existing[existingIndex].charactersInvolved) else emptyList()) +
                    draft.charactersInvolved
                )
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .toSet()
                .toList()

            val storyStartTime = storyStartTimeByEventTitleHash[storyEventTimeHintKey(draft.title)]?.storyStartTime.orEmpty()
            val locationLabelFromScene = storyStartTimeByEventTitleHash[storyEventTimeHintKey(draft.title)]?.locationLabel.orEmpty()
            // The index is null when fewer embeddings than drafts came back. A merged event then
            // keeps its stored vector.
            val vec = embeddings.getOrNull(index)

            if (existingIndex >= 0) {
                val existingItem = existing[existingIndex]
                val normalizedExistingTitle = existingItem.title.trim()
                val incomingTitle = draft.title.trim()
                val mergedTitle = when {
                    normalizedExistingTitle.isBlank() -> incomingTitle
                    incomingTitle.isBlank() -> normalizedExistingTitle
                    // The incoming title replaces the stored one only if it is 4..28 characters
                    // long and at most 8 longer. For example, a 10-character stored title keeps
                    // its place against a 19-character incoming one.
                    incomingTitle.length !in 4..28 -> normalizedExistingTitle
                    incomingTitle.length > normalizedExistingTitle.length + 8 -> normalizedExistingTitle
                    else -> incomingTitle
                }

                val normalizedExistingSummary = existingItem.summary.trim()
                val incomingSummary = draft.summary.trim()
                // The incoming summary is merged only if neither text contains the other. The
                // joined text is cut to 220 characters, and any separator left dangling by the cut
                // is trimmed.
                val mergedSummary = when {
                    normalizedExistingSummary.isBlank() -> incomingSummary
                    incomingSummary.isBlank() -> normalizedExistingSummary
                    normalizeFactText(normalizedExistingSummary) == normalizeFactText(incomingSummary) -> normalizedExistingSummary
                    normalizedExistingSummary.contains(incomingSummary) -> normalizedExistingSummary
                    incomingSummary.contains(normalizedExistingSummary) -> incomingSummary
                    else -> listOf(normalizedExistingSummary, incomingSummary)
                        .joinToString("；")
                        .take(220)
                        .trimEnd('；', '，', ' ')
                }
                // The location from the scene hint comes first, then the draft's location, then
                // the stored one.
                val mergedLocationLabel = locationLabelFromScene.ifBlank { draft.locationLabel.ifBlank { existingItem.locationLabel } }
                val mergedEventType = draft.eventType.ifBlank { existingItem.eventType }
                val mergedImportance = maxOf(existingItem.importance, draft.importance)

                existingItem.copy(
                    messageNodeId = messageNodeId ?: existingItem.messageNodeId,
                    sourceMessageId = sourceMessageId ?: existingItem.sourceMessageId,
                    title = mergedTitle,
                    summary = mergedSummary,
                    charactersInvolved = jsonInstant.encodeToString(mergedCharacters),
                    locationLabel = mergedLocationLabel,
                    importance = mergedImportance,
                    eventType = mergedEventType,
                    embeddingBlob = vec?.let(::encodeEmbeddingBlob) ?: existingItem.embeddingBlob,
                    embeddingJson = vec?.let { jsonInstant.encodeToString(it) } ?: existingItem.embeddingJson,
                    embeddingModelId = model?.id?.toString() ?: existingItem.embeddingModelId,
                    embeddingDimension = vec?.size ?: existingItem.embeddingDimension,
                    updatedAt = now + index,
                    storyStartTime =
                        storyStartTime
                            .ifBlank { fallbackStoryStartTime.ifBlank { existingItem.storyStartTime } },
                )
            } else {
                StoryEventEntity(
                    id = baseId,
                    conversationId = conversationId.toString(),
                    branchPath = branchPathJson,
                    messageNodeId = messageNodeId,
                    sourceMessageId = sourceMessageId,
                    status = "pending",
                    title = draft.title,
                    summary = draft.summary,
                    charactersInvolved = jsonInstant.encodeToString(draft.charactersInvolved),
                    locationLabel = locationLabelFromScene.ifBlank { draft.locationLabel },
                    importance = draft.importance,
                    eventType = draft.eventType,
                    embeddingBlob = vec?.let(::encodeEmbeddingBlob),
                    embeddingJson = vec?.let { jsonInstant.encodeToString(it) },
                    embeddingModelId = model?.id?.toString(),
                    embeddingDimension = vec?.size,
                    createdAt = baseCreatedAt,
                    updatedAt = now + index,
                    storyStartTime = storyStartTime.ifBlank { fallbackStoryStartTime },
                )
            }
        }
            .filter { entity ->
                val existingEntity = existing.firstOrNull { it.id == entity.id }
                // Drafts with no match are always written. Merged ones are written only if a
                // compared field really changed. A change to only updatedAt, the embedding, the
                // story start time or the message ids does not count.
                if (existingEntity == null) {
                    return@filter true
                }
                val titleChanged = existingEntity.title.trim() != entity.title.trim()
                val summaryChanged = normalizeFactText(existingEntity.summary) != normalizeFactText(entity.summary)
                val charactersChanged = decodeJsonStringSet(existingEntity.charactersInvolved) != decodeJsonStringSet(entity.charactersInvolved)
                val locationChanged = existingEntity.locationLabel.trim() != entity.locationLabel.trim()
                val importanceChanged = existingEntity.importance != entity.importance
                val eventTypeChanged = existingEntity.eventType.trim() != entity.eventType.trim()
                titleChanged || summaryChanged || charactersChanged || locationChanged || importanceChanged || eventTypeChanged
            }
            .onEach { entity ->
                existing.removeAll { it.id == entity.id }
                existing.add(entity)
            }
            .toList()
        // When every draft merged without a meaningful change, the upsert and quantization are
        // skipped.
        if (entities.isEmpty()) {
            return 0
        }

        storyEventRepository.upsertAll(entities)
        // Quantization runs after the upsert so that the new blobs are included. Failures are
        // logged and do not affect the returned count.
        if (embeddings.firstOrNull() != null) {
            runCatching {
                val db = database.openHelper.writableDatabase
                db.vectorScalarQuery(
                    "SELECT vector_quantize('story_event', " +
                        "'embedding_blob', " +
                        "'qtype=TURBO,qbits=4'" +
                        ")"
                )
                db.vectorScalarQuery(
                    "SELECT vector_quantize_preload('story_event', " +
                        "'embedding_blob'" +
                        ")"
                )
            }.onFailure { e ->
                Log.w(TAG, "quantizeStoryEventVectors failed: ${e.message}")
            }
        }
        // This counts rows inserted or changed, not drafts received.
        return entities.size
    }
}
