/*
 * Keeps keyword and field-conflict candidates next to the review decisions made on them, and works
 * out which candidates still await review.
 */
package me.quanebex.rikkahub.service

data class CharacterCardReviewDraft(
    val source: ReviewSource,
    val keywordCandidates: List<KeywordCandidate>,
    val fieldConflicts: List<FieldConflictCandidate> = emptyList(),
    val reviewedKeywords: List<KeywordReviewDecision> = emptyList(),
    val reviewedConflicts: List<FieldConflictResolution> = emptyList(),
    val promptSummary: String = "",
) {
    /**
     * A conflict stays pending unless a resolution with the same candidate id has a non-Manual
     * action, so a Manual resolution leaves it pending.
     */
    fun getPendingConflicts(): ArrayList<FieldConflictCandidate> = ArrayList(
        fieldConflicts.filterNot { candidate ->
            reviewedConflicts.any { resolution ->
                resolution.candidate.id == candidate.id && resolution.action != ReviewAction.Manual
            }
        }
    )

    /**
     * Keywords follow the same rule, and each call returns a new mutable list.
     */
    fun getPendingKeywords(): ArrayList<KeywordCandidate> = ArrayList(
        keywordCandidates.filterNot { candidate ->
            reviewedKeywords.any { decision ->
                decision.candidate.id == candidate.id && decision.action != ReviewAction.Manual
            }
        }
    )
}
