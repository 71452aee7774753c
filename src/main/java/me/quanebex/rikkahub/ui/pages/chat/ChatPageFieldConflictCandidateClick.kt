package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.FieldConflictCandidate

private class ChatPageFieldConflictCandidateClick(
    private val function: (String?) -> Unit,
    private val candidate: FieldConflictCandidate,
    private val classId: Int
) : Function0<Unit> {
    /**
     * Both branches pass candidate.id, which the callback accepts as a nullable String.
     */
    override fun invoke() {
        when (classId) {
            0 -> function(
                candidate.id
            )
            else -> function(
                candidate.id
            )
        }
    }
}
