/*
 * Reads two captured text states and passes both to a two-argument callback. classId chooses the
 * trimming: id 1 trims both, id 2 trims only the first, and every other id passes both unchanged.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.MutableState
import kotlin.text.trim

private class ChatPageTextPairAction(
    private val function: (String, String) -> Unit,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> function(firstState.value as String, secondState.value as String)
            1 -> function((firstState.value as String).trim(), (secondState.value as String).trim())
            // For example, " a " and " b " reach the callback as "a" and " b ".
            2 -> function((firstState.value as String).trim(), secondState.value as String)
            else -> function(firstState.value as String, secondState.value as String)
        }
    }
}
