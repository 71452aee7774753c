package me.quanebex.rikkahub.ui.pages.setting

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore

/**
 * The setting pages' view model: the app's [settings], and [updateSettings] to keep a change.
 * AppModuleLambda0's viewModelModule builds it from four dependencies; [providerManager] and
 * [json] are held for the setting pages (providers, imports) that are not built here.
 */
class SettingVM(
    private val settingsStore: SettingsStore,
    private val appScope: AppScope,
    val providerManager: ProviderManager,
    val json: Json,
) : ViewModel() {
    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    /**
     * Replaces the stored settings with [settings]. The write runs in the app's scope, so a change
     * made just before the page is left is still kept; it starts at once, so quick changes are
     * written in the order they were made.
     */
    fun updateSettings(settings: Settings) {
        appScope.launch(start = CoroutineStart.UNDISPATCHED) { settingsStore.update(settings) }
    }
}
