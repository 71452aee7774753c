package me.quanebex.rikkahub.ui.pages.chat

import androidx.lifecycle.ViewModel
import java.util.Locale
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.service.ReviewAction

/**
 * PLACEHOLDER of the chat page's view model, for the chat UI branch only: it holds just the
 * members that the chat composables and the first-commit chat files call, with empty bodies. The
 * real ChatVM (and its ChatService) replaces this file at merge; the nested [Service],
 * [Analytics] and [ChatError] stand for the real service, analytics and error types.
 */
class ChatVM(id: String) : ViewModel() {
    /** The conversation shown by this page. */
    val _conversationId: Uuid = Uuid.parse(id)

    /** The conversation as it changes, streamed replies included. */
    val conversation: StateFlow<Conversation> =
        MutableStateFlow(Conversation(id = _conversationId, assistantId = Uuid.random()))

    /** The running generation, or null when idle. */
    val conversationJob: StateFlow<Job?> = MutableStateFlow(null)

    /** The chat model chosen for the current assistant, or null when none is chosen. */
    val currentChatModel: StateFlow<Model?> = MutableStateFlow(null)

    val chatService = Service()

    val analytics = Analytics()

    fun handleMessageEdit(parts: List<UIMessagePart>, messageId: Uuid) {}

    fun dismissError(requestId: Uuid) {}

    fun generateTitle(conversation: Conversation) {}

    fun generateSuggestion(conversation: Conversation) {}

    fun updateConversation(conversation: Conversation) {}

    fun saveConversationAsync() {}

    fun deleteMessageNode(node: MessageNode) {}

    fun answerClarificationQuestion(value: String) {}

    fun updateTitle(title: String) {}

    /** Stands for the chat service's members that the chat page calls. */
    class Service {
        /** The errors the page lists; the page clears them by setting an empty list. */
        val _errors = MutableStateFlow<List<ChatError>>(emptyList())

        fun sendMessage(conversationId: Uuid, content: List<UIMessagePart>, answer: Boolean) {}

        fun regenerateAtMessage(conversationId: Uuid, message: UIMessage) {}

        fun translateMessage(conversationId: Uuid, message: UIMessage, targetLanguage: Locale) {}

        fun clearTranslationField(conversationId: Uuid, messageId: Uuid) {}

        fun submitProfileInterviewAnswer(conversationId: Uuid, answer: String) {}

        fun setClarificationAgentEnabled(conversationId: Uuid, enabled: Boolean) {}

        fun endCurrentChapter(conversationId: Uuid, feedback: String) {}

        fun confirmClarificationModification(conversationId: Uuid, selectedIds: Map<String, Boolean>) {}

        fun applyCharacterCardFieldReview(conversationId: Uuid, action: ReviewAction, value: String) {}

        fun applyCharacterCardReview(conversationId: Uuid, action: ReviewAction, value: String) {}
    }

    /** Stands for the analytics object whose events the page logs. */
    class Analytics {
        fun logEvent(name: String) {}
    }

    /** Stands for one error of a chat request: its [id] and the [error] that ended it. */
    data class ChatError(val id: Uuid, val error: Throwable)
}
