package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.MutableState

/**
 * The click on the story direction [item] in the list of [ChatPageLambda143]: closes the list
 * ([state] becomes false), then hands the item to [onSelect], which puts it in the input. Both
 * variants (0, the drop-down menu; 1, the cards) do the same.
 */
class ChatPageLambda178(
    private val onSelect: (Any?) -> Unit,
    private val item: String,
    private val state: MutableState<Any?>,
    private val variant: Int,
) : () -> Unit {
    override fun invoke() {
        state.value = false
        onSelect(item)
    }
}
