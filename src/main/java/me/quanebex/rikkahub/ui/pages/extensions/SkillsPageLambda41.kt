/*
 * Renders one of three TextButton variants chosen by classId, all sharing one click callback and
 * one Boolean state. Variant 0 only reads the state, while the other two write to it.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.quanebex.rikkahub.ui.pages.assistant.`_lambda$_828360918`
import me.quanebex.rikkahub.ui.pages.setting.`_lambda$_1982186853`

class SkillsPageLambda41(
    private val function: () -> Unit,
    private val state: MutableState<Boolean>,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        // A classId of 0 selects the plain button and 1 selects the second content. Any other
        // value, including negatives, falls to the else branch.
        when (classId) {
            0 -> TextButton(
                onClick = function,
                enabled = !state.value,
                content = `lambda$1108419601`
            )
            1 -> TextButton(
                onClick = remember(function) {
                    {
                        // The state is cleared before function runs, so the callback already sees
                        // false. remember(function) keeps this lambda across recompositions until
                        // function changes.
                        state.value = false
                        function()
                    }
                },
                content = `_lambda$_828360918`
            )
            else -> TextButton(
                onClick = remember(function) {
                    {
                        state.value = false
                        function()
                    }
                },
                content = `_lambda$_1982186853`
            )
        }
    }
}
