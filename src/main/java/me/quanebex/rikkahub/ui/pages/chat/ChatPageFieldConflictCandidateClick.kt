/*
 * Adapts a String callback into a no-argument action that reports the id of one field-conflict
 * candidate; classId does not change the outcome.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.FieldConflictCandidate

internal class ChatPageFieldConflictCandidateClick(
    private val function: (String) -> Unit,
    private val candidate: FieldConflictCandidate,
    private val classId: Int
) : Function0<Unit> {
    /**
     * Both branches pass candidate.id to the callback.
     */
    override fun invoke() {
        // candidate.id is read when invoke runs, not when the object is built.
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
