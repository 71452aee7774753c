package me.quanebex.ai.provider

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * A configured model provider and the models it offers.
 */
@Serializable
sealed class ProviderSetting {
    abstract val id: Uuid
    abstract val enabled: Boolean
    abstract val name: String
    abstract val models: List<Model>

    /**
     * A provider speaking the OpenAI-compatible API at [baseUrl], authorised by [apiKey]; its
     * [balanceOption] says whether its balance is shown.
     */
    @Serializable
    @SerialName("openai")
    data class OpenAI(
        override val id: Uuid = Uuid.random(),
        override val enabled: Boolean = true,
        override val name: String = "OpenAI",
        override val models: List<Model> = emptyList(),
        val baseUrl: String = "https://api.openai.com/v1",
        val apiKey: String = "",
        val balanceOption: BalanceOption = BalanceOption(),
    ) : ProviderSetting()
}
