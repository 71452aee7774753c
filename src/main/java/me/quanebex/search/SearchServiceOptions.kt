package me.quanebex.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.reflect.KClass

/**
 * The options of a web search service, one kind a service.
 */
@Serializable
sealed class SearchServiceOptions {
    @Serializable
    @SerialName("tavily")
    data class TavilyOptions(val apiKey: String = "") : SearchServiceOptions()

    @Serializable
    @SerialName("jina")
    data class JinaOptions(val apiKey: String = "") : SearchServiceOptions()

    @Serializable
    @SerialName("bocha")
    data class BochaOptions(val apiKey: String = "") : SearchServiceOptions()

    companion object {
        /** The kinds the user may choose from, with the names shown for them. */
        val TYPES: Map<KClass<out SearchServiceOptions>, String> = linkedMapOf(
            TavilyOptions::class to "Tavily",
            JinaOptions::class to "Jina",
            BochaOptions::class to "Bocha",
        )
    }
}
