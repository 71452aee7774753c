package me.quanebex.ai.provider

import io.ktor.client.HttpClient

/**
 * Hands out the provider for each kind of provider setting; all of them share [client].
 */
class ProviderManager(client: HttpClient) {
    private val openAI = OpenAIProvider(client)

    /**
     * The provider that speaks [setting]'s API. It must only be given settings of that same kind.
     */
    @Suppress("UNCHECKED_CAST")
    fun getProviderByType(setting: ProviderSetting): Provider<ProviderSetting> = when (setting) {
        is ProviderSetting.OpenAI -> openAI
    } as Provider<ProviderSetting>
}
