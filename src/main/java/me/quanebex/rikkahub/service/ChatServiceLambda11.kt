package me.quanebex.rikkahub.service

/**
 * A decision on one candidate of a review draft, for [ChatService.updateCharacterCardReviewDraft]:
 * classId 0 decides the keyword candidate [candidateId] ([KeywordReviewDecision], [value] as its
 * final term), any other id the field conflict [candidateId] ([FieldConflictResolution], [value]
 * as its final value). A null [value] keeps the proposed text. An earlier decision on the same
 * candidate is replaced; an id the draft does not hold leaves it unchanged.
 */
class ChatServiceLambda11(
    private val action: ReviewAction,
    private val value: String?,
    private val candidateId: String,
    private val classId: Int,
) : (CharacterCardReviewDraft) -> CharacterCardReviewDraft {
    override fun invoke(draft: CharacterCardReviewDraft): CharacterCardReviewDraft = when (classId) {
        0 -> {
            val candidate = draft.keywordCandidates.firstOrNull { it.id == candidateId }
            if (candidate == null) {
                draft
            } else {
                draft.copy(
                    reviewedKeywords = draft.reviewedKeywords.filterNot { it.candidate.id == candidateId } +
                        KeywordReviewDecision(candidate, action, value, ""),
                )
            }
        }
        else -> {
            val candidate = draft.fieldConflicts.firstOrNull { it.id == candidateId }
            if (candidate == null) {
                draft
            } else {
                draft.copy(
                    reviewedConflicts = draft.reviewedConflicts.filterNot { it.candidate.id == candidateId } +
                        FieldConflictResolution(candidate, action, value, ""),
                )
            }
        }
    }
}
