/*
 * Passes the current values of the two String states to function and then sets the Boolean state
 * to false. Both classId branches do exactly the same thing.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.MutableState

class ChatPageLambda225(
    private val function: Function2<String, String, Unit>,
    private val state: MutableState<String>,
    private val state1: MutableState<String>,
    private val state2: MutableState<Boolean>,
    private val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                submitAndDismiss()
                return Unit
            }
            else -> {
                submitAndDismissDefault()
                return Unit
            }
        }
    }
    fun submitAndDismiss() {
        // The values are read when the call runs, so edits made after construction are the ones
        // submitted.
        function(state.value, state1.value)
        state2.value = false
    }
    fun submitAndDismissDefault() {
        function(state.value, state1.value)
        state2.value = false
    }
}
