package me.quanebex.rikkahub

import kotlinx.coroutines.flow.first
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import org.koin.core.context.GlobalContext

/**
 * Points the app's chat model at the model stand-in's OpenAI-compatible server at [baseUrl], with
 * [change] made in the same settings update, and waits until the settings flow shows it.
 */
suspend fun useStandInModel(baseUrl: String, change: (Settings) -> Settings = { it }) {
    val model = Model(modelId = "stand-in")
    val store = GlobalContext.get().get<SettingsStore>()
    store.update {
        change(it.copy(providers = listOf(ProviderSetting.OpenAI(baseUrl = baseUrl, apiKey = "key", models = listOf(model))), chatModelId = model.id))
    }
    store.settingsFlow.first { it.chatModelId == model.id }
}
