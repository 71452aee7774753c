/*
 * Sealed hierarchy of profile clarification states, so a `when` over a status can be exhaustive
 * without an else branch. Data objects carry nothing, and each data class bundles one state's
 * values and compares by value.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.model.ClarificationEditDraft
import me.quanebex.rikkahub.data.model.ClarificationQuestion
import me.quanebex.rikkahub.data.model.ProfileChapterIntentDraft

sealed class ProfileClarificationStatus {

    data object Idle : ProfileClarificationStatus()

    /**
     * The questions list defaults to empty, so this status can be built from a session id and
     * reflection alone.
     */
    data class Interviewing(
        val sessionId: String,
        val reflection: String,
        val questions: List<ClarificationQuestion> = emptyList(),
    ) : ProfileClarificationStatus()

    /**
     * Unlike the other states, questions is a mutable ArrayList, so changing it after construction
     * also changes this status's equals and hashCode.
     */
    data class QuestionReady(
        val question: ClarificationQuestion,
        val questions: ArrayList<ClarificationQuestion> = arrayListOf(),
        val reason: String,
        val suggestCarefulMode: Boolean,
        val blocking: Boolean = true,
    ) : ProfileClarificationStatus()

    data class CandidateReady(
        val sessionId: String,
        val reflection: String,
        val questions: List<ClarificationQuestion>,
        val candidates: List<String>,
        val chapterIntent: ProfileChapterIntentDraft?,
        val riskNotes: List<String>,
        val blocking: Boolean = true,
    ) : ProfileClarificationStatus()

    data object Applying : ProfileClarificationStatus()

    data class Completed(
        val summary: String,
    ) : ProfileClarificationStatus()

    data class Failed(
        val reason: String,
    ) : ProfileClarificationStatus()

    /**
     * 已有画像的修改澄清草稿就绪，等待用户选择落库路径。
     */
    data class ModificationDraftReady(
        val draft: ClarificationEditDraft,
        val blocking: Boolean = true,
    ) : ProfileClarificationStatus()
}
