package me.quanebex.rikkahub.service

/**
 * UI state of the review that follows a character-card update: the chat page's review bubble and
 * sheet show a [Pending] draft until every candidate is decided, then the decisions are applied.
 */
sealed class CharacterCardReviewStatus {
    data object Idle : CharacterCardReviewStatus()

    /** [draft] still holds undecided keyword candidates or field conflicts. */
    data class Pending(val draft: CharacterCardReviewDraft) : CharacterCardReviewStatus()

    data object Applying : CharacterCardReviewStatus()

    /** Applying [draft] failed; a retry applies it again. */
    data class Failed(val draft: CharacterCardReviewDraft) : CharacterCardReviewStatus()
}
