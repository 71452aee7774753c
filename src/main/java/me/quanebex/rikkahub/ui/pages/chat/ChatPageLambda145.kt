/*
 * Draws the inline clarification question panel for a captured status, wiring in the onSelect and
 * onDismiss callbacks given at construction.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import me.quanebex.rikkahub.service.ProfileClarificationStatus

class ChatPageLambda145(
    private val status: ProfileClarificationStatus,
    private val onSelect: (Any?) -> Unit,
    private val onDismiss: () -> Unit,
    changedFlags: Int,
    private val classId: Int,
) : (Any?, Any?) -> Any {
    /**
     * Used as a two-argument composable body: p1 must be the Composer and p2 is not read. The
     * panel is drawn as a side effect and Unit is returned.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        val unit = Unit
        // Both variants redraw the same panel
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                // The changed flags given to the panel are the same fixed value on every call.
                ClarificationInlineQuestionPanel(
                    status = status,
                    onSelect = onSelect,
                    onDismiss = onDismiss,
                    composer,
                    updateChangedFlags(1),
                )
                return unit
            }
            else -> {
                val composer = p1 as Composer
                ClarificationInlineQuestionPanel(
                    status = status,
                    onSelect = onSelect,
                    onDismiss = onDismiss,
                    composer,
                    updateChangedFlags(1),
                )
                return unit
            }
        }
    }
}
