package me.quanebex.rikkahub.ui.pages.extensions

import androidx.lifecycle.ViewModel
import kotlinx.serialization.json.Json
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * The prompts page's view model, built by the DI module.
 */
class PromptVM(
    private val settingsStore: SettingsStore,
    private val json: Json,
) : ViewModel()
