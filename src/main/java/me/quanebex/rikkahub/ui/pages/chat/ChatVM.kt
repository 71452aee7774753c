package me.quanebex.rikkahub.ui.pages.chat

import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.lifecycle.viewModelScope
import kotlin.uuid.Uuid
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.ClarificationAgentState
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.service.ChapterProgressStatus
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.tools.LocalTools
import me.quanebex.rikkahub.data.repository.FavoriteRepository
import me.quanebex.rikkahub.data.repository.MemoryRepository
import me.quanebex.rikkahub.service.CharacterCardReviewStatus
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.DynamicPromptUpdateStatus
import me.quanebex.rikkahub.service.StoryGenerationStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.service.answerClarificationQuestion
import me.quanebex.rikkahub.service.handleCharacterCardReview
import me.quanebex.rikkahub.service.skipClarificationQuestion
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The chat page's view model for the conversation [id]: its state as [ChatService] keeps it, the
 * settings, and the page's actions. The page holds the conversation's session while it lives.
 */
class ChatVM(
    id: String,
    context: Context,
    conversationRepo: ConversationRepository,
    memoryRepository: MemoryRepository,
    generationHandler: GenerationHandler,
    providerManager: ProviderManager,
    localTools: LocalTools,
    private val settingsStore: SettingsStore,
    favoriteRepository: FavoriteRepository,
) : ViewModel(), KoinComponent {
    /** The conversation shown by this page. */
    val _conversationId: Uuid = Uuid.parse(id)

    val chatService: ChatService by inject()

    val analytics: FirebaseAnalytics by inject()

    /** The MCP servers, for the chat input's file picker. */
    val mcpManager: McpManager by inject()

    /** The conversation as it changes, streamed replies included. */
    val conversation: StateFlow<Conversation>

    /** The running generation, or null when idle. */
    val conversationJob: StateFlow<Job?>

    /** The dynamic text update after a reply. */
    val dynamicPromptUpdateStatus: StateFlow<DynamicPromptUpdateStatus>

    /** The character-card update after a reply, a refresh or a scan. */
    val characterCardUpdateStatus: StateFlow<CharacterCardUpdateStatus>

    /** The review of what a card update left undecided. */
    val characterCardReviewStatus: StateFlow<CharacterCardReviewStatus>

    /** The stage of the story turn (planning, writing, suggesting), its plan, or its failure. */
    val storyGenerationStatus: StateFlow<StoryGenerationStatus>

    /** The clarification agent's question, edit draft or result. */
    val profileClarificationStatus: StateFlow<ProfileClarificationStatus>

    /** The clarification agent's switches, pacing and dialogue records. */
    val clarificationAgentState: StateFlow<ClarificationAgentState>

    /** The chapter's summary, goal check or goal draft. */
    val chapterProgressStatus: StateFlow<ChapterProgressStatus>

    /** The newest current chapter intent (the top bar's goal line), or null. */
    val currentChapterIntent: StateFlow<ChapterIntentEntity?>

    /** The conversation's chapters, in order (the chapter dialog). */
    val chapters: StateFlow<List<BookChapterEntity>>

    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    /**
     * The chat model of the current assistant (else the app's), or null when none is chosen: the
     * send button refuses to send then ("请先选择模型").
     */
    val currentChatModel: StateFlow<Model?> = settings
        .map { it.getCurrentChatModel() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, settings.value.getCurrentChatModel())

    /** The current assistant's conversations, for the drawer: pinned first, then the latest. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val conversations: StateFlow<List<Conversation>> = settings
        .map { it.getCurrentAssistant().id }
        .distinctUntilChanged()
        .flatMapLatest { conversationRepo.getRecentConversations(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        chatService.addConversationReference(_conversationId)
        conversation = chatService.getConversationFlow(_conversationId)
        conversationJob = chatService.getGenerationJobStateFlow(_conversationId)
        val session = chatService.getOrCreateSession(_conversationId)
        dynamicPromptUpdateStatus = session.dynamicPromptUpdateStatus
        characterCardUpdateStatus = session.characterCardUpdateStatus
        characterCardReviewStatus = session.characterCardReviewStatus
        storyGenerationStatus = session.storyGenerationStatus
        profileClarificationStatus = session.profileClarificationStatus
        clarificationAgentState = session.clarificationAgentState
        chapterProgressStatus = session.chapterProgressStatus
        currentChapterIntent = chatService.chapterIntentRepository.observeCurrent(id)
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)
        chapters = chatService.bookChapterRepository.observeByConversationId(id)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    }

    override fun onCleared() {
        chatService.removeConversationReference(_conversationId)
    }

    /** Applies the edit of the message [messageId] (its new [parts]). */
    fun handleMessageEdit(parts: List<UIMessagePart>, messageId: Uuid) {
        chatService.handleMessageEdit(_conversationId, parts, messageId)
    }

    fun dismissError(requestId: Uuid) {
        chatService.dismissError(requestId)
    }

    /** Names the conversation anew. */
    fun generateTitle(conversation: Conversation) {
        viewModelScope.launch { chatService.generateTitle(conversation.id, force = true) }
    }

    /** Proposes the next story actions. */
    fun generateSuggestion(conversation: Conversation) {
        viewModelScope.launch { chatService.generateSuggestion(conversation.id) }
    }

    /** Shows [conversation]; [saveConversationAsync] stores it. */
    fun updateConversation(conversation: Conversation) {
        chatService.updateConversation(_conversationId, conversation)
    }

    /** Stores the conversation as it is now. */
    fun saveConversationAsync() {
        viewModelScope.launch { chatService.saveConversation(_conversationId, conversation.value) }
    }

    /** Applies a review draft again after applying it failed. */
    fun retryCharacterCardReview() {
        val draft = (characterCardReviewStatus.value as? CharacterCardReviewStatus.Failed)?.draft ?: return
        chatService.launchWithConversationReference(_conversationId) { chatService.handleCharacterCardReview(_conversationId, draft) }
    }

    fun retryDynamicPromptUpdate() {
        chatService.retryDynamicPromptUpdate(_conversationId)
    }

    /** Puts back the dynamic texts as they were before the last update. */
    fun rollbackDynamicPromptUpdate() {
        chatService.rollbackDynamicPromptUpdate(_conversationId)
    }

    /** Answers the clarification agent's pending question with [value]. */
    fun answerClarificationQuestion(value: String) {
        chatService.answerClarificationQuestion(_conversationId, value)
    }

    fun skipClarificationQuestion() {
        chatService.skipClarificationQuestion(_conversationId)
    }

    fun deleteMessageNode(node: MessageNode) {
        chatService.deleteMessageNode(_conversationId, node.id)
    }

    fun updateTitle(title: String) {
        updateConversation(conversation.value.copy(title = title))
        saveConversationAsync()
    }

    fun updateSettings(settings: Settings) {
        viewModelScope.launch { settingsStore.update(settings) }
    }

    /** Makes [model] the chat model of [assistant]. */
    suspend fun setChatModel(assistant: Assistant, model: Model) {
        settingsStore.update { settings ->
            settings.copy(assistants = settings.assistants.map {
                if (it.id == assistant.id) it.copy(chatModelId = model.id) else it
            })
        }
    }
}
