/*
 * Pairs a keyword candidate with its review action and a final term that may be null.
 */
package me.quanebex.rikkahub.service

data class KeywordReviewDecision(
    val candidate: KeywordCandidate,
    val action: ReviewAction,
    val finalTerm: String?,
    val reason: String,
)
