package me.quanebex.rikkahub.ui.pages.developer

import android.content.Context
import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * The developer page's view model, built by the DI module.
 */
class DeveloperVM(
    private val context: Context,
    private val settingsStore: SettingsStore,
    private val aiLoggingManager: AILoggingManager,
) : ViewModel()
