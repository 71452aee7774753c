/*
 * Adapts a String callback into a no-argument action that reports the id of one keyword candidate,
 * read at each invocation.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.KeywordCandidate

internal class ChatPageKeywordCandidateClick(
    private val function: (String) -> Unit,
    private val candidate: KeywordCandidate,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        // Every classId, unknown ones included, ends in the same call.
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
