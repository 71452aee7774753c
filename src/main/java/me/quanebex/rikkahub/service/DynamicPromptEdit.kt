package me.quanebex.rikkahub.service

/**
 * One change of a dynamic text update: the text of the injection [entryId] (a lorebook entry's id,
 * or "cc_<card id>" for a character card) named [name] went from [before] to [after].
 */
data class DynamicPromptEdit(
    val entryId: String,
    val name: String,
    val before: String,
    val after: String,
)
