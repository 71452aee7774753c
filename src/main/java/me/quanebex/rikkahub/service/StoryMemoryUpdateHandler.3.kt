package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.model.ChapterIntentDraft
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.RelationshipFactDraft
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.utils.jsonInstant

// Saves the current chapter intent and the relationship facts for a conversation,
// merging them with what is already stored.
class StoryMemoryUpdateHandler(
    private val relationshipFactRepository: RelationshipFactRepository,
    private val chapterIntentRepository: ChapterIntentRepository,
) {
    suspend fun persistChapterIntent(
        conversationId: Uuid,
        branchPath: List<String>,
        intent: ChapterIntentDraft?,
    ): Boolean {
        intent ?: return false

        val now = System.currentTimeMillis()
        val branchPathJson = jsonInstant.encodeToString(branchPath)
        val currentRawEntity = chapterIntentRepository.getCurrentEntity(
            conversationId = conversationId.toString(),
            branchPath = branchPathJson,
        )
        // The short goal always comes from the stored row. The draft never supplies or replaces it
        // here.
        val resolvedShortGoal = currentRawEntity?.shortGoal?.trim().orEmpty()
        val mergedRequiredBeats = mergeChapterIntentItems(
            currentRawEntity?.requiredBeats,
            intent.requiredBeats,
            maxItems = 6,
        )
        val mergedBlockedDecisions = mergeChapterIntentItems(
            currentRawEntity?.blockedDecisions,
            intent.blockedDecisions,
            maxItems = 6,
        )
        // A blank pacing state in the draft keeps the stored one. The 120-character cap applies
        // after that choice.
        val resolvedPacingState = intent.pacingState
            .trim()
            .takeIf { value -> value.isNotBlank() }
            ?: currentRawEntity?.pacingState?.trim().orEmpty()
        val limitedPacingState = resolvedPacingState.take(120)
        val mergedOpenQuestions = mergeChapterIntentItems(
            currentRawEntity?.openQuestions,
            intent.openQuestions,
            maxItems = 5,
        )

        // If every field ends up empty, nothing is stored and false is returned.
        val shouldPersist = resolvedShortGoal.isNotBlank() ||
            mergedRequiredBeats.isNotEmpty() ||
            mergedBlockedDecisions.isNotEmpty() ||
            limitedPacingState.isNotBlank() ||
            mergedOpenQuestions.isNotEmpty()
        if (!shouldPersist) {
            return false
        }

        // The id depends only on the conversation and the hash of the joined branch path. A later
        // save for the same branch therefore upserts onto the same row.
        val candidate = ChapterIntentEntity(
            id = "chapter:${conversationId}:${branchPath.joinToString("|").hashCode()}",
            conversationId = conversationId.toString(),
            branchPath = branchPathJson,
            shortGoal = resolvedShortGoal,
            requiredBeats = jsonInstant.encodeToString(mergedRequiredBeats),
            blockedDecisions = jsonInstant.encodeToString(mergedBlockedDecisions),
            pacingState = limitedPacingState,
            openQuestions = jsonInstant.encodeToString(mergedOpenQuestions),
            confidence = intent.confidence.coerceIn(0f, 1f),
            active = true,
            updatedAt = now,
        )

        // Items are compared as decoded sets and text after normalizing, so reordered items or
        // spacing-only edits count as unchanged. In that case nothing is written and updatedAt
        // keeps its old value.
        if (
            currentRawEntity != null &&
            normalizeFactText(currentRawEntity.shortGoal) == normalizeFactText(candidate.shortGoal) &&
            decodeJsonStringSet(currentRawEntity.requiredBeats) == decodeJsonStringSet(candidate.requiredBeats) &&
            decodeJsonStringSet(currentRawEntity.blockedDecisions) == decodeJsonStringSet(candidate.blockedDecisions) &&
            normalizeFactText(currentRawEntity.pacingState) == normalizeFactText(candidate.pacingState) &&
            decodeJsonStringSet(currentRawEntity.openQuestions) == decodeJsonStringSet(candidate.openQuestions)
        ) {
            return false
        }

        chapterIntentRepository.upsertCurrent(candidate)
        return true
    }

    suspend fun persistRelationshipFacts(
        conversationId: Uuid,
        conversation: Conversation,
        branchPath: List<String>,
        sourceSummary: String,
        relationshipFacts: List<RelationshipFactDraft>,
    ): Int {
        if (relationshipFacts.isEmpty()) return 0

        val now = System.currentTimeMillis()
        // Names are matched trimmed and lowercased. If two cards share a name, associateBy keeps
        // the last.
        val cardIdsByName = conversation.characterCards.associateBy { card ->
            card.name.trim().lowercase()
        }

        val draftCandidates = relationshipFacts.mapNotNull { draft ->
            val subjectName = draft.subjectName.trim()
            val targetName = draft.targetName.trim()
            // The summary is normalized against the target name before the blank check, so a
            // summary that normalizes to blank drops the draft.
            val summary = normalizeRelationshipFactSummary(targetName, draft.summary)
            if (subjectName.isBlank() || targetName.isBlank() || summary.isBlank()) {
                return@mapNotNull null
            }

            RelationshipFactEntity(
                id = Uuid.random().toString(),
                conversationId = conversationId.toString(),
                branchPath = jsonInstant.encodeToString(branchPath),
                subjectCharacterId = cardIdsByName[subjectName.lowercase()]?.id?.toString(),
                subjectName = subjectName,
                targetCharacterId = cardIdsByName[targetName.lowercase()]?.id?.toString(),
                targetName = targetName,
                relationType = normalizeRelationshipType(
                    relationType = draft.relationType,
                    summary = summary,
                ),
                summary = summary,
                confidence = draft.confidence.coerceIn(0f, 1f),
                sourceSummary = sourceSummary,
                sourceType = "pending",
                createdAt = now,
                expiresAt = null,
                active = true,
                updatedAt = now,
            )
        }
            .distinctBy { fact ->
                relationshipFactCurrentKey(
                    subjectName = fact.subjectName,
                    targetName = fact.targetName,
                    relationType = fact.relationType,
                )
            }

        if (draftCandidates.isEmpty()) return 0

        // Only facts whose branch is compatible with this branch path take part in merging or
        // invalidation.
        val existingFacts = relationshipFactRepository.listCurrentByConversationId(conversationId.toString())
            .filter { fact -> isBranchCompatible(fact.branchPath, branchPath) }
        val existingFactsByKey = existingFacts.groupBy { fact ->
            relationshipFactCurrentKey(
                subjectName = fact.subjectName,
                targetName = fact.targetName,
                relationType = fact.relationType,
            )
        }
        val canonicalExistingFactsByKey = existingFactsByKey.mapValues { (_, facts) ->
            facts.maxByOrNull { fact -> fact.updatedAt }
        }

        val idsToInvalidate = mutableListOf<String>()
        val upserts = mutableListOf<RelationshipFactEntity>()

        // When several current facts share a key, all but the most recently updated are
        // invalidated. This happens even if no draft touches that key. On an updatedAt tie,
        // maxByOrNull keeps the first.
        existingFactsByKey.forEach { (_, facts) ->
            val canonicalFact = facts.maxByOrNull { fact -> fact.updatedAt } ?: return@forEach
            idsToInvalidate += facts
                .filterNot { fact -> fact.id == canonicalFact.id }
                .map { fact -> fact.id }
        }

        draftCandidates.forEach { candidate ->
            val existingFacts = existingFactsByKey[
                relationshipFactCurrentKey(
                    subjectName = candidate.subjectName,
                    targetName = candidate.targetName,
                    relationType = candidate.relationType,
                )
            ].orEmpty()
            val latest = canonicalExistingFactsByKey[
                relationshipFactCurrentKey(
                    subjectName = candidate.subjectName,
                    targetName = candidate.targetName,
                    relationType = candidate.relationType,
                )
            ]
            if (latest == null) {
                upserts += candidate.copy(createdAt = now, updatedAt = now)
                return@forEach
            }

            // A draft whose key already has a fact with the same names (case-insensitive) and the
            // same trimmed type adds no upsert. The stored fact stays as is.
            val stableIdentityChanged =
                !latest.subjectName.trim().equals(candidate.subjectName.trim(), ignoreCase = true) ||
                !latest.targetName.trim().equals(candidate.targetName.trim(), ignoreCase = true) ||
                latest.relationType.trim() != candidate.relationType.trim()
            if (stableIdentityChanged) {
                idsToInvalidate += existingFacts.map { fact -> fact.id }
                upserts += candidate.copy(createdAt = now, updatedAt = now)
                return@forEach
            }
        }

        // An id can be queued both as a stale duplicate and by an identity change, hence
        // distinct().
        val mergePlan = RelationshipFactMergePlan(
            idsToInvalidate = idsToInvalidate.distinct(),
            upserts = upserts,
        )

        relationshipFactRepository.applyMergePlan(
            idsToInvalidate = mergePlan.idsToInvalidate,
            upserts = mergePlan.upserts,
            now = now,
        )
        // The count covers upserts only, not invalidated ids.
        return mergePlan.upserts.size
    }
}

// Maps the relation type and summary to a fixed category by keyword, falling back to the given type.
internal fun normalizeRelationshipType(
    relationType: String,
    summary: String,
): String {
    val normalizedRelationType = relationType.trim()
    // Joined with a space so a keyword found in either the type or the summary selects the
    // category.
    val relationHint = listOf(normalizedRelationType, summary.trim())
        .joinToString(" ")

    return when {
        // Order matters because the first matching category wins. For example, type "盟友" with a
        // summary containing "冲突" yields "敌对", since the hostile check runs before cooperation.
        containsAny(relationHint, "敌对", "仇视", "对立", "冲突", "敌人") -> "敌对"
        containsAny(relationHint, "警惕", "戒备", "防备", "试探") -> "警惕"
        containsAny(relationHint, "合作", "同盟", "盟友", "同伴", "伙伴") -> "合作"
        containsAny(relationHint, "朋友", "友谊", "信任", "亲近") -> "友好"
        containsAny(relationHint, "暧昧", "爱慕", "恋人", "亲密", "欲望") -> "亲密"
        containsAny(relationHint, "家人", "亲属", "兄妹", "母女", "父子") -> "亲属"
        containsAny(relationHint, "师生", "老师", "学生", "导师") -> "师生"
        containsAny(relationHint, "服从", "支配", "控制", "命令") -> "支配"
        // With no keyword match, a blank type becomes "未分类". Any other type is kept, cut to 12
        // characters.
        normalizedRelationType.isBlank() -> "未分类"
        else -> normalizedRelationType.take(12)
    }
}
