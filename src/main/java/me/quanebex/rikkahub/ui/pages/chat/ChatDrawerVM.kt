package me.quanebex.rikkahub.ui.pages.chat

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.service.ChatService

/**
 * The chat drawer's view model, built by the DI module; the drawer's lists come with its work.
 */
class ChatDrawerVM(
    private val conversationRepository: ConversationRepository,
    private val settingsStore: SettingsStore,
    private val chatService: ChatService,
    private val appScope: AppScope,
) : ViewModel()
