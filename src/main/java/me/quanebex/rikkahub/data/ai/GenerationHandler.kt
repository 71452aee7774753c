package me.quanebex.rikkahub.data.ai

import android.content.Context
import kotlinx.serialization.json.Json
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.MemoryRepository

/**
 * Runs the app's generation requests against the providers, built by the DI module (the chat
 * service and the chat page's view model take it); its requests come with the work that calls it.
 */
class GenerationHandler(
    private val context: Context,
    private val providerManager: ProviderManager,
    private val json: Json,
    private val memoryRepository: MemoryRepository,
    private val conversationRepository: ConversationRepository,
    private val aiLoggingManager: AILoggingManager,
)
