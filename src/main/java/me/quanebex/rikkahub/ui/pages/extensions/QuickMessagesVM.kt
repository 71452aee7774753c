package me.quanebex.rikkahub.ui.pages.extensions

import android.content.Context
import androidx.lifecycle.ViewModel
import kotlinx.serialization.json.Json
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * The quick messages page's view model, built by the DI module.
 */
class QuickMessagesVM(
    private val context: Context,
    private val settingsStore: SettingsStore,
    private val json: Json,
) : ViewModel()
