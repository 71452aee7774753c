package me.quanebex.rikkahub.web

import android.content.Context
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.service.ChatService

/**
 * The app's embedded web server, built by the DI module; starting and stopping it come with the
 * web-server work.
 */
class WebServerManager(
    private val context: Context,
    private val appScope: AppScope,
    private val chatService: ChatService,
    private val conversationRepository: ConversationRepository,
    private val settingsStore: SettingsStore,
    private val filesManager: FilesManager,
)
