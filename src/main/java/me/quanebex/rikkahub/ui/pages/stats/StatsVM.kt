package me.quanebex.rikkahub.ui.pages.stats

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.repository.ConversationRepository

/**
 * The statistics page's view model, built by the DI module.
 */
class StatsVM(
    private val settingsStore: SettingsStore,
    private val conversationRepository: ConversationRepository,
) : ViewModel()
