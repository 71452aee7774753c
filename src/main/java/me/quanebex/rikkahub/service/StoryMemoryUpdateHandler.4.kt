package me.quanebex.rikkahub.service

import io.ktor.serialization.kotlinx.decodeJsonStringSet
import io.ktor.serialization.kotlinx.isBranchCompatible
import io.ktor.serialization.kotlinx.normalizeFactText
import io.ktor.serialization.kotlinx.normalizeSceneLocationKey
import kotlin.uuid.Uuid
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import me.quanebex.rikkahub.data.db.entity.CharacterStatusEntity
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.model.CharacterStatusDraft
import me.quanebex.rikkahub.data.model.SceneStateDraft
import me.quanebex.rikkahub.data.repository.CharacterStatusRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.utils.JsonInstant

class StoryMemoryUpdateHandler(
    private val characterStatusRepository: CharacterStatusRepository,
    val sceneStateRepository: SceneStateRepository,
) {

    /**
     * Returns false when the tracked character was cleared, otherwise the result of
     * replaceTrackedCharacter.
     */
    suspend fun persistCharacterStatus(
        assistantId: Uuid,
        branchPath: List<String>,
        conversationId: String,
        draft: CharacterStatusDraft?,
    ): Boolean {
        val normalizedCharacterName = draft?.characterName?.trim().orEmpty()
        // A blank or whitespace-only name is treated like an explicit clear request: the tracked
        // character is removed and false is returned.
        val shouldClear = draft?.clearTrackedCharacter == true || normalizedCharacterName.isBlank()
        if (shouldClear) {
            characterStatusRepository.clear(
                assistantId = assistantId.toString(),
                conversationId = conversationId,
            )
            return false
        }

        // The id is built from the assistant, the conversation and the trimmed name, so the same
        // character in one conversation always maps to one id.
        val statusId = "${assistantId}:${conversationId}:${normalizedCharacterName}"
        val timestamp = System.currentTimeMillis()
        return characterStatusRepository.replaceTrackedCharacter(
            assistantId = assistantId.toString(),
            conversationId = conversationId,
            statuses = listOf(
                CharacterStatusEntity(
                    id = statusId,
                    assistantId = assistantId.toString(),
                    branchPath = Json.encodeToString<List<String>>(branchPath),
                    conversationId = conversationId,
                    characterName = normalizedCharacterName,
                    characterDescription = draft?.characterDescription.orEmpty().trim(),
                    characterAge = draft?.characterAge.orEmpty().trim(),
                    clothingDescription = draft?.clothingDescription.orEmpty().trim(),
                    pregnancyStatus = draft?.pregnancyStatus.orEmpty().trim(),
                    emotionTags = Json.encodeToString(
                        (draft?.emotionTags.orEmpty()).map(String::trim).filter(String::isNotBlank).distinct(),
                    ),
                    updatedAt = timestamp,
                ),
            ),
        )
    }

    /**
     * Matches the incoming scene state against stored ones and saves it unless it
     * repeats the state it would replace.
     */
    suspend fun persistSceneState(
        assistantId: Uuid,
        branchPath: List<String>,
        conversationId: String,
        draft: SceneStateDraft?,
    ): Boolean {
        // A null draft stores and deletes nothing.
        if (draft == null) {
            return false
        }
        val normalizedBranchPath = JsonInstant.encodeToString<List<String>>(branchPath)
        val existingStatuses = sceneStateRepository.listByConversationId(assistantId.toString())
        val termination = "pending"

        val incomingLocationKey = draft?.locationLabel.orEmpty().normalizeSceneLocationKey()
        val matchedStatus = when {
            // With no usable location, only an exact branch-path match counts, and the first one
            // found is taken.
            incomingLocationKey.isBlank() -> existingStatuses.firstOrNull { it.branchPath == normalizedBranchPath }
            else -> existingStatuses
                .filter { it.branchPath.isBranchCompatible(branchPath) }
                .filter { it.locationLabel.normalizeSceneLocationKey() == incomingLocationKey }
                .maxByOrNull { it.updatedAt }
        }
        // Reusing the matched id makes replace overwrite that record. Otherwise the id comes from
        // the location key or the last branch element; an empty branch path yields
        // "<assistantId>:branch:".
        val statusId = matchedStatus?.id ?: when {
            incomingLocationKey.isNotBlank() -> "${assistantId}:scene:${incomingLocationKey}"
            else -> "${assistantId}:branch:${branchPath.lastOrNull().orEmpty()}"
        }
        val normalizedRecord = SceneStateEntity(
            id = statusId,
            assistantId = assistantId.toString(),
            branchPath = normalizedBranchPath,
            conversationId = conversationId,
            conversationTermination = termination,
            timeLabel = draft?.timeLabel.orEmpty().trim(),
            locationLabel = draft?.locationLabel.orEmpty().trim(),
            situationSummary = draft?.situationSummary.orEmpty().trim(),
            presentCharacterNames = JsonInstant.encodeToString<List<String>>(
                (draft?.presentCharacterNames.orEmpty())
                    .map { name ->
                        // Strip bracketed notes, half- or full-width, that follow a name
                        name.trim().replace(Regex("[\uff08(][^\uff09)]*[\uff09)]"), "").trim()
                    }
                    .filter(String::isNotBlank).distinct(),
            ),
            physicalStateSummary = draft?.physicalStateSummary.orEmpty().trim(),
            updatedAt = System.currentTimeMillis(),
        )
        // Other stored states on a compatible branch whose location normalizes to the same key are
        // dropped, so one row per location remains. A blank location key deletes nothing. The
        // deletion happens before the change check, so it runs even when the save below is
        // skipped.
        val staleIds = when {
            incomingLocationKey.isBlank() -> emptyList()
            else -> existingStatuses
                .filter { it.id != statusId }
                .filter { it.branchPath.isBranchCompatible(branchPath) }
                .filter { it.locationLabel.normalizeSceneLocationKey() == incomingLocationKey }
                .map { it.id }
                .distinct()
        }
        if (staleIds.isNotEmpty()) {
            sceneStateRepository.deleteByIds(staleIds)
        }

        // Without a location match, the comparison falls back to a record with the exact same
        // encoded branch path. If there is none, the draft always counts as changed.
        val latestComparable = matchedStatus ?: existingStatuses.firstOrNull { it.branchPath == normalizedBranchPath }
        // Labels are compared after trimming, summaries through normalizeFactText, and names as
        // sets, so reordered or repeated names are not a change.
        val changed = latestComparable == null ||
            latestComparable.timeLabel.trim() != normalizedRecord.timeLabel.trim() ||
            latestComparable.locationLabel.trim() != normalizedRecord.locationLabel.trim() ||
            latestComparable.situationSummary.normalizeFactText() != normalizedRecord.situationSummary.normalizeFactText() ||
            latestComparable.presentCharacterNames.decodeJsonStringSet() != normalizedRecord.presentCharacterNames.decodeJsonStringSet() ||
            latestComparable.physicalStateSummary.normalizeFactText() != normalizedRecord.physicalStateSummary.normalizeFactText()
        if (!changed) {
            return false
        }

        sceneStateRepository.replace(normalizedRecord)
        return true
    }
}
