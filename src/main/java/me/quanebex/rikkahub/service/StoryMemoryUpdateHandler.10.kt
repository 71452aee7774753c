package me.quanebex.rikkahub.service

import android.util.Log
import io.ktor.serialization.kotlinx.currentBranchPath
import io.ktor.serialization.kotlinx.extractJsonObject
import io.ktor.serialization.kotlinx.isBranchCompatible
import java.util.Locale
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.uuid.Uuid
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.ai.provider.TextGenerationParams
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryMemoryDraft
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.utils.jsonInstant

sealed interface StoryMemoryUpdateOutcome {
    data class Updated(val context: StoryMemoryPromptContext) : StoryMemoryUpdateOutcome

    data object Skipped : StoryMemoryUpdateOutcome

    data object Timeout : StoryMemoryUpdateOutcome

    data object Failed : StoryMemoryUpdateOutcome
}

class StoryMemoryUpdateHandler(
    val providerManager: ProviderManager,
    val relationshipFactRepository: RelationshipFactRepository,
    val chapterIntentRepository: ChapterIntentRepository,
    val userPreferenceMemoryRepository: UserPreferenceMemoryRepository,
) {
    suspend fun updateStoryMemory(
        conversationId: Uuid,
        conversation: Conversation,
        assistant: Assistant,
    ): StoryMemoryUpdateOutcome {
        // Only system messages means there is no story to read yet.
        if (conversation.currentMessages.none { it.role != MessageRole.SYSTEM }) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        val (settings, model, providerSetting) = resolveBackgroundModel(assistant)
            ?: return StoryMemoryUpdateOutcome.Skipped

        // Only the last 8 non-system messages are considered, before the character budget applies.
        val recentMessages = conversation.currentMessages
            .filter { it.role != MessageRole.SYSTEM }
            .takeLast(8)

        // Walk from the newest message backwards, keeping lines while they fit in an 8000-char budget;
        // a single oversized newest line is cut to its last 8000 chars.
        val transcript = if (recentMessages.isNotEmpty()) {
            val lines = ArrayDeque<String>()
            var totalLength = 0
            for (message in recentMessages.asReversed()) {
                val text = message.summaryAsText().trim()
                if (text.isBlank()) continue
                val line = "${message.role.name}: $text"
                // Every line after the first also pays 2 chars for the "\n\n" separator; lines of
                // 5000 and 2999 chars total 8001 and overflow.
                val length = if (lines.isEmpty()) line.length else line.length + 2
                // Continue rather than break: an older message that no longer fits is dropped, but
                // a still older, shorter one may be kept, so the transcript can have gaps.
                if (lines.isNotEmpty() && totalLength + length > 8000) continue
                // Only the first kept line can be cut, and takeLast keeps its end, the most recent
                // text.
                if (lines.isEmpty() && line.length > 8000) {
                    lines.addFirst(line.takeLast(8000))
                    totalLength = lines.first().length
                    continue
                }
                lines.addFirst(line)
                totalLength += length
            }
            lines.joinToString("\n\n")
        } else {
            ""
        }
        if (transcript.isBlank()) return StoryMemoryUpdateOutcome.Skipped

        val branchPath = conversation.currentBranchPath()
        val characterCards = conversation.characterCards

        // Among current, branch-compatible intents only the newest is used; null when none match.
        val chapterIntent = chapterIntentRepository.listByConversationId(conversationId.toString())
            .filter { it.isCurrent && isBranchCompatible(it.branchPath, branchPath) }
            .maxByOrNull { it.updatedAt }

        // Keep one fact per subject->target pair, the newest by updatedAt; names are compared
        // case-insensitively with Locale.ROOT so the grouping does not depend on the device
        // locale.
        val relationshipFacts = relationshipFactRepository.listByConversationId(conversationId.toString())
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .groupBy { "${it.subjectName.lowercase(Locale.ROOT)}->${it.targetName.lowercase(Locale.ROOT)}" }
            .values
            .mapNotNull { facts -> facts.maxByOrNull { it.updatedAt } }

        val existingEvents = selectExistingEventsForScanChunk(conversationId, branchPath, transcript)

        // At most 8 active, branch-compatible preferences go into the prompt.
        val preferences = userPreferenceMemoryRepository.listActiveByConversationId(conversationId.toString())
            .filter { isBranchCompatible(it.branchPath, branchPath) }
            .take(8)

        val prompt = buildStoryMemoryPrompt(
            transcript,
            characterCards,
            chapterIntent,
            relationshipFacts,
            existingEvents,
            preferences,
        )

        val provider = providerManager.getProviderByType(providerSetting)
        // A generation that does not finish within 30 s ends as Timeout, before any parsing or
        // writing.
        val response = withTimeoutOrNull(30_000L) {
            provider.generateText(
                providerSetting = providerSetting,
                messages = listOf(UIMessage.user(prompt)),
                params = TextGenerationParams(model = model),
            )
        } ?: return StoryMemoryUpdateOutcome.Timeout

        val responseText = response.choices.firstOrNull()?.message?.toText()?.trim().orEmpty()
        if (responseText.isBlank()) return StoryMemoryUpdateOutcome.Skipped

        // A reply without a decodable JSON draft is logged and reported as Failed, and nothing is
        // persisted.
        val draft = runCatching {
            jsonInstant.decodeFromString(StoryMemoryDraft.serializer(), extractJsonObject(responseText))
        }.getOrElse { error ->
            Log.e("StoryMemoryUpdate", "updateStoryMemory parse failed", error)
            return StoryMemoryUpdateOutcome.Failed
        }

        // messageId is the last non-system message, while messageNodeId is the last node of any
        // role.
        val messageId = conversation.currentMessages
            .lastOrNull { it.role != MessageRole.SYSTEM }
            ?.id
            ?.toString()
        val messageNodeId = conversation.messageNodes.lastOrNull()?.id?.toString()

        val chapterIntentChanged = persistChapterIntent(conversationId, branchPath, draft.chapterIntent)
        val sceneStateChanged = persistSceneState(conversationId, branchPath, messageId, draft.sceneState)
        val relationshipFactCount = persistRelationshipFacts(
            conversationId,
            conversation,
            branchPath,
            messageId,
            draft.relationshipFacts,
        )
        val storyEventCount = persistStoryEvents(
            settings,
            conversationId,
            branchPath,
            messageNodeId,
            messageId,
            draft.storyEvents,
            conversation.currentStoryTime,
            emptyMap(),
        )
        val preferenceCount = persistUserPreferences(conversationId, branchPath, messageId, draft.userPreferences)

        // Skipped also covers a parsed draft that changed nothing stored.
        if (!chapterIntentChanged && !sceneStateChanged && relationshipFactCount == 0 &&
            storyEventCount == 0 && preferenceCount == 0
        ) {
            return StoryMemoryUpdateOutcome.Skipped
        }

        return StoryMemoryUpdateOutcome.Updated(buildPromptContext(conversation))
    }
}
