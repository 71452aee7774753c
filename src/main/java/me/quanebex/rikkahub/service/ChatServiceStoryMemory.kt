package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.pm.R

/**
 * Scans the whole stored conversation into its story memory, chunk by chunk (resuming a scan that
 * stopped), showing the progress and then the outcome in the session's storyMemoryUpdateStatus;
 * a stop ends as Canceled, a failure is listed and ends as Failed.
 */
suspend fun ChatService.scanStoryMemory(
    session: ConversationSession,
    conversationId: Uuid,
) {
    val status =
        session.storyMemoryUpdateStatus
    // Set before any lookup, so every failure below still ends as Canceled or Failed.
    status.value = StoryMemoryUpdateStatus.Scanning()
    try{
        val conversation =
            (conversationRepo.getConversationById(conversationId) ?: getOrCreateSession(conversationId).state.value).also {
                updateConversation(conversationId, it)
            }
        val settings = settingsStore.settingsFlow.first()
        val assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant()
        val outcome = storyMemoryUpdateHandler.scanFullConversation(
            conversationId,
            conversation,
            assistant,
            { progressStatus ->
                session.storyMemoryUpdateStatus.value = progressStatus.toStatus()
            },
        )
        status.value = outcome.toStatus()
    }catch(e: kotlinx.coroutines.CancellationException) {
        status.value = StoryMemoryUpdateStatus.Canceled
        throw e
    }catch(e: Exception) {
        e.printStackTrace()
        addError(
            context.getString(R.string.error_title_operation),
            e,
            conversationId,
        )
        status.value = StoryMemoryUpdateStatus.Failed
    }
}

/**
 * Has the conversation's dressing preferences analysed ([PreferenceAnalysisAgent.analyze]), which
 * stores the new ones as candidates; returns how many were stored.
 */
suspend fun ChatService.analyzePreferences(
    source: Conversation
    ,
    settings: Settings,
    assistant: Assistant
) = preferenceAnalysisAgent.analyze(
    source,
    settings,
    assistant
)
