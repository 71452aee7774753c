/*
 * Writes a fixed value into one shared nullable Boolean state, with classId choosing the value.
 * Five ids clear it to null, eleven set it to true, ten set it to false and three flip it.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.MutableState

// classId selects which value is written to the shared state
internal class ChatPageStateSetter(
    private val state: MutableState<Boolean?>,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        // Ids outside 0 to 28, negative ones included, fall to else and write false.
        when (classId) {
            0 -> state.value = null
            1 -> state.value = true
            2 -> state.value = true
            3 -> state.value = false
            // Flipping needs a non-null value, so after a case that writes null, such as 0, the !!
            // throws NullPointerException. Cases 14 and 20 behave the same way.
            4 -> state.value = !state.value!!
            5 -> state.value = false
            6 -> state.value = false
            7 -> state.value = true
            8 -> state.value = false
            9 -> state.value = null
            10 -> state.value = null
            11 -> state.value = null
            12 -> state.value = true
            13 -> state.value = true
            14 -> state.value = !state.value!!
            15 -> state.value = true
            16 -> state.value = null
            17 -> state.value = false
            18 -> state.value = true
            19 -> state.value = false
            20 -> state.value = !state.value!!
            21 -> state.value = true
            22 -> state.value = true
            23 -> state.value = false
            24 -> state.value = true
            25 -> state.value = false
            26 -> state.value = false
            27 -> state.value = false
            28 -> state.value = true
            else -> state.value = false
        }
    }
}
