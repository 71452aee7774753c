package me.quanebex.rikkahub.ui.pages.extensions

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.model.QuickMessage

/**
 * The quick messages page's view model, built by the DI module: the quick messages of
 * [settings], each kept through [SettingsStore.update] (a saved message replaces the one with its
 * id, else is added at the end).
 */
class QuickMessagesVM(
    private val context: Context,
    private val settingsStore: SettingsStore,
    private val json: Json,
) : ViewModel() {
    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    fun save(message: QuickMessage) {
        viewModelScope.launch { settingsStore.update { it.copy(quickMessages = it.quickMessages.upsert(message) { m -> m.id }) } }
    }

    fun delete(message: QuickMessage) {
        viewModelScope.launch { settingsStore.update { it.copy(quickMessages = it.quickMessages.filter { m -> m.id != message.id }) } }
    }
}
