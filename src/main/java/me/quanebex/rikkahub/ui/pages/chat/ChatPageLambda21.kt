/*
 * Runs one of five no-argument actions for the chat page's profile-clarification and
 * chapter-progress controls, chosen by classId: 0 confirms a ready candidate, 1 rejects it, 2
 * cancels the interview, 3 resets chapter progress, and any other value clears the chapter goal.
 * Each action uses the view model's current conversation id with chatService and starts any async
 * work through launchWithConversationReference. Every path then sets the shared Boolean state to
 * false.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.service.ChapterProgressStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus

class ChatPageLambda21(
    private val vm: ChatVM,
    private val state: MutableState<Boolean>,
    private val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                confirmCandidates()
                return Unit
            }
            1 -> {
                rejectCandidate()
                return Unit
            }
            2 -> {
                cancelInterview()
                return Unit
            }
            3 -> {
                resetChapterProgress()
                return Unit
            }
            else -> {
                clearChapterGoal()
                return Unit
            }
        }
    }
    fun confirmCandidates() {
        val chatService = this@ChatPageLambda21.vm.chatService
        val conversationId = this@ChatPageLambda21.vm._conversationId
        val session = chatService.getOrCreateSession(conversationId)
        val state = session.profileClarificationStatus
        // The safe cast gives null for any status other than CandidateReady, and in that case
        // nothing is launched and only the Boolean state is cleared.
        val ready = state.value as? ProfileClarificationStatus.CandidateReady
        if (ready != null) {
            // The status moves to Applying before the launch. A second tap then finds no
            // CandidateReady and launches nothing more.
            state.value = ProfileClarificationStatus.Applying
            chatService.launchWithConversationReference(conversationId) {
                confirmProfileCandidates(
                    ready = ready,
                    chatService = chatService,
                    conversationId = conversationId,
                    session = session
                )
            }
        }
        this@ChatPageLambda21.state.value = false
    }
    fun rejectCandidate() {
        val chatService = this@ChatPageLambda21.vm.chatService
        val conversationId = this@ChatPageLambda21.vm._conversationId
        val session = chatService.getOrCreateSession(conversationId)
        val ready = session.profileClarificationStatus.value as? ProfileClarificationStatus.CandidateReady
        // Unlike confirmCandidates, this path does not change the status before launching.
        if (ready != null) {
            chatService.launchWithConversationReference(conversationId) {
                rejectProfileCandidate(
                    ready = ready,
                    session = session,
                    chatService = chatService
                )
            }
        }
        this@ChatPageLambda21.state.value = false
    }
    fun cancelInterview() {
        val chatService = this@ChatPageLambda21.vm.chatService
        val conversationId = this@ChatPageLambda21.vm._conversationId
        val session = chatService.getOrCreateSession(conversationId)
        // Id of whichever profile clarification is in progress, if any
        val sessionId = when (val current = session.profileClarificationStatus.value) {
            is ProfileClarificationStatus.Interviewing -> current.sessionId
            is ProfileClarificationStatus.CandidateReady -> current.sessionId
            is ProfileClarificationStatus.ModificationDraftReady -> current.draft.id
            else -> null
        }
        // The launch happens even when sessionId is null, meaning no interview, candidate or draft
        // is in progress, so cancelProfileInterview receives null in that case.
        chatService.launchWithConversationReference(conversationId) {
            cancelProfileInterview(
                sessionId = sessionId,
                session = session,
                chatService = chatService
            )
        }
        this@ChatPageLambda21.state.value = false
    }
    fun resetChapterProgress() {
        val chatService = this@ChatPageLambda21.vm.chatService
        val conversationId = this@ChatPageLambda21.vm._conversationId
        val session = chatService.getOrCreateSession(conversationId)
        // Only the status is set back to Idle. No work is launched and the chapter goal is left as
        // it is.
        session.chapterProgressStatus.value = ChapterProgressStatus.Idle
        this@ChatPageLambda21.state.value = false
    }
    fun clearChapterGoal() {
        val chatService = this@ChatPageLambda21.vm.chatService
        val conversationId = this@ChatPageLambda21.vm._conversationId
        // The goal is replaced directly, with no launched work.
        chatService.setCurrentChapterGoal(conversationId, "")
        this@ChatPageLambda21.state.value = false
    }
}
