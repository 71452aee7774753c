/*
 * Closes something and reports a selection in one call; variant chooses the value passed to
 * onSelect.
 */
package me.quanebex.rikkahub.ui.components.ai

internal class DismissAndSelect(
    private val onDismiss: () -> Unit,
    private val onSelect: (Any) -> Unit,
    private val variant: Int = 0,
) : () -> Unit {
    override fun invoke() {
        // Only variant 0 selects before dismissing, and it passes false instead of a string key.
        // Variants 1 to 3 and every other value, including negatives, dismiss first.
        when (variant) {
            0 -> {
                onSelect(false)
                onDismiss()
            }
            1 -> {
                onDismiss()
                onSelect("likes")
            }
            2 -> {
                onDismiss()
                onSelect("dislikes")
            }
            3 -> {
                onDismiss()
                onSelect("important_setting")
            }
            else -> {
                onDismiss()
                onSelect("chapter_goal")
            }
        }
    }
}
