/*
 * Turns an integer tag into one action on a ChatVM, so one class can serve as many different
 * no-argument callbacks. Most tags call into vm or its chatService with the view model's current
 * conversation id. Several tags share a target: 4, 5 and 15 all skip the clarification question,
 * and 8 and 11 both clear errors. Tags 6, 7 and 14 get or create the session first, and any
 * unknown tag clears the chapter goal.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.service.undoLastClarificationEdit

class ChatVMActionLambda(private val vm: ChatVM, private val classId: Int) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> vm.retryCharacterCardReview()
            // The draft runs in viewModelScope, so it is cancelled when the view model is cleared.
            1 -> vm.viewModelScope.launch { vm.chatService.generateCurrentChapterDraft(vm._conversationId) }
            2 -> vm.chatService.scanAllCharacters(vm._conversationId)
            3 -> vm.chatService.startProfileInterview(vm._conversationId)
            4 -> vm.skipClarificationQuestion()
            5 -> vm.skipClarificationQuestion()
            6 -> {
                val session = vm.chatService.getOrCreateSession(vm._conversationId)
                val status = session.profileClarificationStatus.value
                // A reason is used only when the status is ModificationDraftReady, cut to 80
                // characters. Otherwise the value is empty and the blank check below records a
                // fallback label instead.
                val draft = (status as? ProfileClarificationStatus.ModificationDraftReady)?.draft?.reason?.take(80).orEmpty()
                ChatService.pushClarificationRecord(session, "拒绝修改草案：${draft.ifBlank { "未命名草案" }}")
                // The status becomes Completed after the record is pushed, whatever it was before.
                session.profileClarificationStatus.value =
                    ProfileClarificationStatus.Completed("已拒绝澄清修改草案。")
            }
            7 -> {
                val session = vm.chatService.getOrCreateSession(vm._conversationId)
                // Only the first entry of the undo stack is used. When the stack is empty nothing
                // happens and the status is left unchanged.
                val record = session.clarificationUndoStack.value.firstOrNull()
                if (record != null) {
                    // Applying is set right away, before the undo is launched, so the status shows
                    // work in progress while it runs.
                    session.profileClarificationStatus.value = ProfileClarificationStatus.Applying
                    vm.chatService.launchWithConversationReference(vm._conversationId) {
                        vm.chatService.undoLastClarificationEdit(record, session, vm._conversationId)
                    }
                }
            }
            8 -> vm.chatService._errors.value = emptyList()
            9 -> vm.retryDynamicPromptUpdate()
            10 -> vm.rollbackDynamicPromptUpdate()
            11 -> vm.chatService._errors.value = emptyList()
            12 -> vm.retryDynamicPromptUpdate()
            13 -> vm.rollbackDynamicPromptUpdate()
            14 -> {
                val session = vm.chatService.getOrCreateSession(vm._conversationId)
                vm.chatService.launchWithConversationReference(vm._conversationId) {
                    vm.chatService.endCurrentChapter(session, vm._conversationId)
                }
            }
            15 -> vm.skipClarificationQuestion()
            16 -> vm.chatService.scanAllCharacters(vm._conversationId)
            17 -> vm.retryCharacterCardReview()
            18 -> vm.chatService.cancelStoryMemoryScan(vm._conversationId)
            else -> vm.chatService.setCurrentChapterGoal(vm._conversationId, "")
        }
    }
}
