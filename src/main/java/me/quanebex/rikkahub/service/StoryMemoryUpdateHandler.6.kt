package me.quanebex.rikkahub.service

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import io.ktor.serialization.kotlinx.containsAny
import io.ktor.serialization.kotlinx.currentBranchPath
import io.ktor.serialization.kotlinx.isBranchCompatible
import io.ktor.serialization.kotlinx.normalizeFactText
import io.ktor.serialization.kotlinx.storyMemoryScanProgressKey
import kotlin.uuid.Uuid
import kotlinx.serialization.encodeToString
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.UserPreferenceMemoryDraft
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.utils.jsonInstant

class StoryMemoryUpdateHandler(
    private val context: Context,
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
    private val sceneStateRepository: SceneStateRepository,
    private val relationshipFactRepository: RelationshipFactRepository,
    private val storyEventRepository: StoryEventRepository,
    private val chapterIntentRepository: ChapterIntentRepository,
    private val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
) {
    suspend fun persistUserPreferences(
        conversationId: Uuid,
        branchPath: List<String>,
        sourceMessageId: String?,
        drafts: List<UserPreferenceMemoryDraft>,
    ): Int {
        // An empty draft list returns 0 before any repository reads.
        if (drafts.isEmpty()) return 0
        // One timestamp is shared by every entity in this batch, so createdAt and updatedAt match
        // across them.
        val now = System.currentTimeMillis()
        val branchPathJson = jsonInstant.encodeToString(branchPath)
        // Active and all memories are merged, so an entry may appear twice. That is harmless
        // because the list is only used for an any() duplicate check. Only memories whose branch
        // path is compatible with the current one count as existing.
        val branchMemories = (
            userPreferenceMemoryRepository
                .listActiveByConversationId(conversationId = conversationId.toString()) +
                userPreferenceMemoryRepository
                    .listByConversationId(conversationId = conversationId.toString())
            ).filter { it.branchPath.isBranchCompatible(branchPath) }

        // Drafts are only checked against stored memories here. Duplicates within the same batch
        // are removed afterwards by distinctBy on the normalized summary.
        val validated = drafts.mapNotNull { draft ->
            val summary = draft.summary.trim()
            val evidence = draft.evidence.trim()
            if (summary.isBlank() || evidence.isBlank()) return@mapNotNull null

            // Story-state and writing-goal categories are not stored as user preferences.
            val explicitType = draft.preferenceType.trim()
            // Branch order matters. Story-state markers discard the draft first, and "不喜欢" must be
            // tested before "喜欢" because it contains it. The explicit type is only a fallback when
            // no keyword in the type or summary matches.
            val normalizedType = when {
                "$explicitType $summary".let { text ->
                    listOf(
                        "chapter_goal", "章节目标", "短期目标", "必经点", "剧情目标",
                        "情绪类型", "视角与焦点", "角色状态与基调", "当前状态",
                        "写作指令", "场景状态",
                    ).any { marker -> text.contains(marker, ignoreCase = true) }
                } -> return@mapNotNull null
                "$explicitType $summary".containsAny("不喜欢", "讨厌", "避免", "不要", "雷点") -> "dislikes"
                "$explicitType $summary".containsAny("喜欢", "偏好", "希望", "想看", "满意") -> "likes"
                "$explicitType $summary".containsAny("边界", "禁止", "不能", "不接受") -> "boundary"
                "$explicitType $summary".containsAny("节奏", "快慢", "推进") -> "pacing"
                "$explicitType $summary".containsAny("文风", "描写", "风格", "小说感") -> "style"
                "$explicitType $summary".containsAny("服装", "衣着", "心理", "关系", "细节", "动作", "对话") -> "detail_focus"

                explicitType in setOf(
                    "likes",
                    "dislikes",
                    "boundary",
                    "pacing",
                    "style",
                    "detail_focus",
                    "preference",
                    "偏好"
                ) -> explicitType

                else -> null
            } ?: return@mapNotNull null

            // Only keep confident drafts with reasonable summary and evidence lengths.
            if (draft.confidence < 0.82f) return@mapNotNull null
            // Lengths are measured after trimming. For example, a 5-character summary or a
            // 181-character evidence string is rejected, not truncated.
            if (summary.length !in 6..120) return@mapNotNull null
            if (evidence.length !in 4..180) return@mapNotNull null

            val normalizedSummary = summary.normalizeFactText()
            val transientMarkers = listOf(
                "这一轮", "本轮", "当前回复", "这次剧情", "接下来",
                "马上", "立刻"
            )
            // Summaries that describe only the current turn or an imminent plot step are treated
            // as transient, not lasting preferences.
            if (transientMarkers.any { normalizedSummary.contains(it) }) return@mapNotNull null

            val evidenceSignals = listOf(
                "喜欢", "不喜欢", "偏好", "希望", "在意", "重视", "避免", "不要",
                "倾向", "边界", "节奏", "文风", "关系", "角色", "服装", "心理",
                "细节", "选择", "控制"
            )
            // The signal may come from either the normalized summary or the raw evidence text.
            val hasSignal = evidenceSignals.any { signal ->
                normalizedSummary.contains(signal) || evidence.contains(signal)
            }
            if (!hasSignal) return@mapNotNull null

            // A draft counts as a duplicate on an exact normalized match, or when token overlap
            // reaches 0.75. When a stored preference text is blank, its summary is compared
            // instead.
            val isDuplicate = branchMemories.any { existing ->
                val existingText = existing.preference.ifBlank { existing.summary }
                existingText.normalizeFactText() == summary.normalizeFactText() ||
                    overlapScore(existingText.tokenize(), summary.tokenize()) >= 0.75
            }
            if (isDuplicate) return@mapNotNull null

            // Inferred preferences are saved as read-only candidates with a low weight of 0.35,
            // not as confirmed memories.
            UserPreferenceMemoryEntity(
                id = Uuid.random().toString(),
                scope = "book",
                conversationId = conversationId.toString(),
                branchPath = branchPathJson,
                preferenceKey = normalizedType,
                preferenceType = normalizedType,
                preference = summary.take(120),
                summary = summary.take(120),
                evidence = evidence.take(180),
                preferenceTags = "[]",
                sourcePreferenceIdsJson = "[]",
                sourceUserProfileIdsJson = jsonInstant.encodeToString(listOf("story_memory_inference")),
                sourceChapterSummary = "当前书本内相似剧情场景",
                sourceMessageId = sourceMessageId,
                weight = 0.35f,
                confidence = draft.confidence.coerceIn(0f, 1f),
                status = "candidate",
                readOnly = true,
                createdAt = now,
                updatedAt = now
            )
        }.distinctBy { it.summary.normalizeFactText() }

        // The repository is not called when every draft was filtered out.
        if (validated.isEmpty()) return 0
        userPreferenceMemoryRepository.upsertAll(validated)
        return validated.size
    }

    suspend fun resetScanProgress(
        conversationId: Uuid,
        conversation: Conversation,
        scopes: Set<StoryMemoryResetScope>,
    ) {
        // Scan progress is always cleared for the current branch, even when scopes is empty. The
        // deletions below remove data for the whole conversation across all branches.
        settingsStore.dataStore.edit { preferences ->
            preferences.remove(intPreferencesKey(storyMemoryScanProgressKey(conversationId, conversation.currentBranchPath())))
        }
        val convId = conversationId.toString()
        if (StoryMemoryResetScope.RELATIONSHIPS in scopes) relationshipFactRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.EVENTS in scopes) storyEventRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.SCENES in scopes) sceneStateRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.CHAPTER_INTENTS in scopes) chapterIntentRepository.deleteAllByConversationId(convId)
        if (StoryMemoryResetScope.USER_PROFILES in scopes) userPreferenceMemoryRepository.deleteAllByConversationId(convId)
    }
}

/**
 * The outcome of a story memory update. Applied carries per-category upsert counts.
 */
private sealed class StoryMemoryUpdateResult {
    data class Applied(
        val upsertedGlobalCharacters: Int,
        val upsertedProjectRules: Int,
        val upsertedProjectSummaries: Int,
        val upsertedEvents: Int,
        val upsertedRelationships: Int,
        val upsertedGlobalRelationships: Int,
        val upsertedGlobalEvents: Int,
        val upsertedChapterIntents: Int,
        val upsertedUserProfiles: Int,
        val roleCardGenerated: Boolean,
    ) : StoryMemoryUpdateResult()

    data object Skipped : StoryMemoryUpdateResult()
    data class Failed(val reason: String? = null) : StoryMemoryUpdateResult()
}
