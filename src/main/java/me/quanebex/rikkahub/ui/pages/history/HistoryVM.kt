package me.quanebex.rikkahub.ui.pages.history

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.FavoriteRepository
import me.quanebex.rikkahub.service.ChatService

/**
 * The conversation history page's view model, built by the DI module.
 */
class HistoryVM(
    private val settingsStore: SettingsStore,
    private val conversationRepository: ConversationRepository,
    private val chatService: ChatService,
    private val favoriteRepository: FavoriteRepository,
    private val appScope: AppScope,
) : ViewModel()
