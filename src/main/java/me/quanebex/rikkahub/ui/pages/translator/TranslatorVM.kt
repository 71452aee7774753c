package me.quanebex.rikkahub.ui.pages.translator

import androidx.lifecycle.ViewModel
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * The translator page's view model, built by the DI module.
 */
class TranslatorVM(
    private val settingsStore: SettingsStore,
    private val providerManager: ProviderManager,
) : ViewModel()
