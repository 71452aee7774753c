package me.quanebex.rikkahub.utils

/**
 * One sub-category of an [EmojiCategory] and its emojis.
 */
data class EmojiSubCategory(
    val subCategory: String,
    val emojis: List<Emoji>,
)
