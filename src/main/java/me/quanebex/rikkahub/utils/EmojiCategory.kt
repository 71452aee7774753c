package me.quanebex.rikkahub.utils

/**
 * One category of [EmojiData], with its sub-categories in the order of the assets file.
 */
data class EmojiCategory(
    val category: String,
    val subCategories: List<EmojiSubCategory>,
)
