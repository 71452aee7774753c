package me.quanebex.rikkahub.utils

/**
 * One emoji: its [name], the [emoji] text, and its code points as hex strings in [code].
 */
data class Emoji(
    val name: String,
    val emoji: String,
    val code: List<String>,
)
