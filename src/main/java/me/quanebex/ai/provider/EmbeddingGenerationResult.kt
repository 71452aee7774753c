package me.quanebex.ai.provider

/**
 * The vectors of an embedding request, one for each input text, in the order of the input.
 */
data class EmbeddingGenerationResult(
    val embeddings: List<List<Float>>,
)
