package me.quanebex.ai.provider

import kotlinx.coroutines.flow.Flow
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage

/**
 * A model service of one API kind, reached through a setting of type [T].
 */
interface Provider<T : ProviderSetting> {
    /**
     * Generates the whole reply to [messages]; it is in the first choice's message, and the
     * token counts in the chunk's usage.
     */
    suspend fun generateText(
        providerSetting: T,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): MessageChunk

    /**
     * Streams the reply to [messages]: each chunk's first choice holds the new piece in its delta,
     * and the chunk that reports the token counts carries usage. The request is made when the
     * flow is collected.
     */
    fun streamText(
        providerSetting: T,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): Flow<MessageChunk>

    /**
     * Embeds each text of the params' input.
     */
    suspend fun generateEmbedding(
        providerSetting: T,
        params: EmbeddingGenerationParams,
    ): EmbeddingGenerationResult
}
