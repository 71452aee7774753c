package me.quanebex.rikkahub.data.ai.transformers

/**
 * A triggered lorebook entry as the story prompt shows it: the [content] of entry [entryName]
 * from lorebook [lorebookName].
 */
data class LorebookFact(
    val lorebookName: String,
    val entryName: String,
    val content: String,
)
