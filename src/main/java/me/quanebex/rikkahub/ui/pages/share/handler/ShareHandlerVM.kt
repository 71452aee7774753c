package me.quanebex.rikkahub.ui.pages.share.handler

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.repository.ConversationRepository

/**
 * The view model of the page that takes what another app shares, built by the DI module.
 */
class ShareHandlerVM(
    private val settingsStore: SettingsStore,
    private val conversationRepository: ConversationRepository,
    private val filesManager: FilesManager,
) : ViewModel()
