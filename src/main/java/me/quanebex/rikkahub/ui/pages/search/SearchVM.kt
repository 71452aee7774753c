package me.quanebex.rikkahub.ui.pages.search

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * The message search page's view model, built by the DI module.
 */
class SearchVM(
    private val settingsStore: SettingsStore,
) : ViewModel()
