package me.quanebex.rikkahub.utils

/**
 * The emoji list that AppModuleLambda's factory 28 reads from the assets: its [version] and the
 * emojis by category.
 */
data class EmojiData(
    val version: String,
    val emojis: List<EmojiCategory>,
)
