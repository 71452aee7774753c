/*
 * Pairs an update result with an optional review draft that defaults to null.
 */
package me.quanebex.rikkahub.service

data class CharacterCardWorkflowResult(
    val updateResult: CharacterCardUpdateResult,
    val reviewDraft: CharacterCardReviewDraft? = null,
)
