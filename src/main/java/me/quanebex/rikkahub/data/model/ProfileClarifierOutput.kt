/*
 * Serializable container for one clarifier result: reflection text, follow-up questions, draft
 * preferences, an optional chapter intent, a commit flag and risk notes.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when input omits any of them; a missing chapter
 * intent stays null.
 */
@Serializable
data class ProfileClarifierOutput(
    val reflection: String = "",
    val questions: List<String> = emptyList(),
    val candidatePreferences: List<ProfileCandidateDraft> = emptyList(),
    val candidateChapterIntent: ProfileChapterIntentDraft? = null,
    val readyToCommit: Boolean = false,
    val riskNotes: List<String> = emptyList(),
)
