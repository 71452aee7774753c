package me.quanebex.rikkahub.ui.pages.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.data.model.PromptInjection

/**
 * The prompts page's view model, built by the DI module: the writing modes and world books of
 * [settings], each kept through [SettingsStore.update] (a saved item replaces the one with its id,
 * else is added at the end).
 */
class PromptVM(
    private val settingsStore: SettingsStore,
    private val json: Json,
) : ViewModel() {
    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    fun saveMode(mode: PromptInjection.ModeInjection) = update { it.copy(modeInjections = it.modeInjections.upsert(mode) { m -> m.id }) }

    fun deleteMode(mode: PromptInjection.ModeInjection) = update { it.copy(modeInjections = it.modeInjections.filter { m -> m.id != mode.id }) }

    fun saveLorebook(lorebook: Lorebook) = update { it.copy(lorebooks = it.lorebooks.upsert(lorebook) { b -> b.id }) }

    fun deleteLorebook(lorebook: Lorebook) = update { it.copy(lorebooks = it.lorebooks.filter { b -> b.id != lorebook.id }) }

    private fun update(change: (Settings) -> Settings) {
        viewModelScope.launch { settingsStore.update(change) }
    }
}

/** This list with [item] in place of the element of the same key, or with [item] added at the end. */
internal fun <T> List<T>.upsert(item: T, key: (T) -> Any): List<T> =
    if (any { key(it) == key(item) }) map { if (key(it) == key(item)) item else it } else this + item
