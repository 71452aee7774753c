/*
 * Bundles the chat page's callbacks as fields bound to one ChatVM, so composables can take plain
 * functions rather than the view model. Most forward to vm.chatService with vm._conversationId,
 * and the rest call view model methods directly. The id is read inside each lambda body, so it is
 * the one current at invocation, not at construction.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.service.ReviewAction
import me.quanebex.rikkahub.service.confirmClarificationModification
import me.quanebex.rikkahub.service.setClarificationAgentEnabled

internal class ChatPageActions(
    private val vm: ChatVM,
) {
    /**
     * Makes the same dismissError call as the field below, keyed by the request id of the error
     * being removed.
     */
    val clearError = { requestId: Uuid -> vm.dismissError(requestId) }
    val dismissError = { requestId: Uuid -> vm.dismissError(requestId) }
    val generateTitle: (Conversation) -> Unit = { conversation -> vm.generateTitle(conversation) }
    val generateSuggestion: (Conversation) -> Unit = { conversation -> vm.generateSuggestion(conversation) }
    /**
     * The in-memory update runs first, so the asynchronous save writes the changed conversation.
     */
    val onUpdateConversationMetaData: (Conversation) -> Unit =
        { updatedConversation ->
            vm.updateConversation(updatedConversation)
            vm.saveConversationAsync()
        }
    /**
     * Logs the analytics event before handing the message to the service, so the event is recorded
     * even if regeneration fails.
     */
    val regenerateAtMessage = { message: UIMessage ->
        vm.analytics.logEvent("ai_regenerate_at_message")
        vm.chatService.regenerateAtMessage(vm._conversationId, message)
    }
    val clearTranslation = { message: UIMessage ->
        vm.chatService.clearTranslationField(vm._conversationId, message.id)
    }
    val deleteMessageNode: (MessageNode) -> Unit = { node ->
        vm.deleteMessageNode(node)
    }
    /**
     * Routed through the view model rather than straight to chatService, unlike the other answer
     * submissions here.
     */
    val submitClarificationAnswer = { value: String ->
        vm.answerClarificationQuestion(value)
    }
    val submitProfileInterviewAnswer: (String) -> Unit = { value ->
        vm.chatService.submitProfileInterviewAnswer(vm._conversationId, value)
    }
    val setClarificationAgentEnabled: (Boolean) -> Unit = { enabled ->
        vm.chatService.setClarificationAgentEnabled(vm._conversationId, enabled)
    }
    /**
     * The feedback text is passed as the argument to endCurrentChapter.
     */
    val submitEndChapterFeedback = { value: String ->
        vm.chatService.endCurrentChapter(vm._conversationId, value)
    }
    /**
     * The map's Boolean values carry the user's selection for each id.
     */
    val confirmClarificationModification = { selectedIds: Map<String, Boolean> ->
        vm.chatService.confirmClarificationModification(vm._conversationId, selectedIds)
    }
    /**
     * Heal review is per field: saving applies Accept, while cancelling applies KeepOld rather
     * than Reject.
     */
    val saveHealReviewDraft: (String) -> Unit = { value ->
        vm.chatService.applyCharacterCardFieldReview(vm._conversationId, ReviewAction.Accept, value)
    }
    val cancelHealReviewDraft: (String) -> Unit = { value ->
        vm.chatService.applyCharacterCardFieldReview(vm._conversationId, ReviewAction.KeepOld, value)
    }
    /**
     * Extract review covers the whole card: saving applies Accept and cancelling applies Reject,
     * each passing the draft text.
     */
    val saveExtractReviewDraft: (String) -> Unit = { value ->
        vm.chatService.applyCharacterCardReview(vm._conversationId, ReviewAction.Accept, value)
    }
    val cancelExtractReviewDraft: (String) -> Unit = { value ->
        vm.chatService.applyCharacterCardReview(vm._conversationId, ReviewAction.Reject, value)
    }
    val updateTitle: (String) -> Unit = { title ->
        vm.updateTitle(title)
    }
}
