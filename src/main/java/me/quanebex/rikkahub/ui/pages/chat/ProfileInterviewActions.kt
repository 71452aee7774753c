package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.ProfileCandidateDraft
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.ConversationSession
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.service.chapterIntentId
import me.quanebex.rikkahub.service.currentBranchPath
import me.quanebex.rikkahub.service.failClarification
import me.quanebex.rikkahub.utils.JsonInstant

/**
 * Writes the interview's candidates ([ChatPageLambda21] id 0): each candidate preference of the
 * stored session becomes an active preference ("profile_interview"), the candidate chapter intent
 * becomes the current intent of the branch, and the session is "committed". A failure shows Failed.
 */
suspend fun confirmProfileCandidates(
    ready: ProfileClarificationStatus.CandidateReady,
    chatService: ChatService,
    conversationId: Uuid,
    session: ConversationSession,
) {
    try {
        session.loadJob?.join()
        val interview = chatService.profileInterviewSessionRepository.getById(ready.sessionId) ?: error("画像访谈已不存在")
        val candidates = JsonInstant.decodeFromString<List<ProfileCandidateDraft>>(interview.candidatePreferences.ifBlank { "[]" })
        val branchPath = session.state.value.currentBranchPath()
        val branchPathJson = JsonInstant.encodeToString(branchPath)
        val now = System.currentTimeMillis()
        chatService.userPreferenceMemoryRepository.upsertAll(
            candidates.map { candidate ->
                UserPreferenceMemoryEntity(
                    id = Uuid.random().toString(),
                    conversationId = conversationId.toString(),
                    branchPath = branchPathJson,
                    preferenceType = "profile_interview",
                    category = candidate.category,
                    preference = candidate.preference,
                    summary = candidate.preference,
                    positiveExamples = JsonInstant.encodeToString(candidate.positiveExamples),
                    negativeExamples = JsonInstant.encodeToString(candidate.negativeExamples),
                    signals = JsonInstant.encodeToString(candidate.signals),
                    strength = candidate.strength,
                    confidence = candidate.confidence,
                    status = "active",
                    applicability = candidate.applicability,
                    isActive = true,
                    createdAt = now,
                )
            },
        )
        ready.chapterIntent?.let { intent ->
            chatService.chapterIntentRepository.upsertCurrent(
                ChapterIntentEntity(
                    id = chapterIntentId(conversationId, branchPath),
                    conversationId = conversationId.toString(),
                    branchPath = branchPathJson,
                    shortGoal = intent.shortGoal.trim(),
                    requiredBeats = JsonInstant.encodeToString(intent.requiredBeats),
                    blockedDecisions = JsonInstant.encodeToString(intent.blockedDecisions),
                    pacingState = intent.pacingState.trim(),
                    openQuestions = JsonInstant.encodeToString(intent.openQuestions),
                    confidence = intent.confidence.coerceIn(0f, 1f),
                    updatedAt = now,
                ),
            )
        }
        chatService.profileInterviewSessionRepository.upsert(interview.copy(status = "committed", updatedAt = now))
        session.profileClarificationStatus.value = ProfileClarificationStatus.Completed("已写入 ${candidates.size} 条画像偏好。")
    } catch (e: Exception) {
        chatService.failClarification(session, e)
    }
}

/** Drops the interview's candidates ([ChatPageLambda21] id 1): the session is "rejected". */
suspend fun rejectProfileCandidate(
    ready: ProfileClarificationStatus.CandidateReady,
    session: ConversationSession,
    chatService: ChatService,
) {
    try {
        chatService.profileInterviewSessionRepository.getById(ready.sessionId)?.let {
            chatService.profileInterviewSessionRepository.upsert(it.copy(status = "rejected", updatedAt = System.currentTimeMillis()))
        }
        session.profileClarificationStatus.value = ProfileClarificationStatus.Completed("已放弃画像候选。")
    } catch (e: Exception) {
        chatService.failClarification(session, e)
    }
}

/**
 * Ends the interview ([ChatPageLambda21] id 2): the stored session [sessionId], if there is one,
 * is "cancelled", and the agent's status is Idle.
 */
suspend fun cancelProfileInterview(
    sessionId: String?,
    session: ConversationSession,
    chatService: ChatService,
) {
    try {
        sessionId?.let { chatService.profileInterviewSessionRepository.getById(it) }?.let {
            chatService.profileInterviewSessionRepository.upsert(it.copy(status = "cancelled", updatedAt = System.currentTimeMillis()))
        }
        session.profileClarificationStatus.value = ProfileClarificationStatus.Idle
    } catch (e: Exception) {
        chatService.failClarification(session, e)
    }
}
