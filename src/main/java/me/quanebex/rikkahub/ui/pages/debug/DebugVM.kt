package me.quanebex.rikkahub.ui.pages.debug

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * The debug page's view model, built by the DI module.
 */
class DebugVM(
    private val settingsStore: SettingsStore,
) : ViewModel()
