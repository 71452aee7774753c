package me.quanebex.rikkahub.ui.pages.chat

/** One changed field of a character card in the card review: its [label], old and new text. */
data class CharacterCardFieldChange(
    val label: String,
    val before: String,
    val after: String,
)
