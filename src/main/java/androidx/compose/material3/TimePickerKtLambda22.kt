/*
 * Composable content lambda that draws the AM label when id is 0 and the PM label for any other
 * id, in the stored text style. It takes a scope argument it does not read, casts the composer to
 * GapComposer and the changed value to Int, and then either emits the Text or skips the group.
 */
package androidx.compose.material3

import androidx.compose.material3.internal.ShapeUtilKt
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.text.TextStyle
import me.quanebex.rikkahub.pm.R

class TimePickerKtLambda22(
    val style: TextStyle,
    val id: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(
        scope: Any?,
        composer: Any?,
        changed: Any?,
    ): Any? {
        val gapComposer = composer as GapComposer
        val flags = changed as Int
        // Label for the AM (id 0) or PM toggle.
        val label = if (id == 0) R.string.m3c_time_picker_am else R.string.m3c_time_picker_pm
        // shouldExecute, fed from the changed flags, decides whether the Text is emitted again;
        // otherwise skipToGroupEnd jumps past the group so the composer stays in step.
        if (gapComposer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
            TextKt.Text_Nvy7gAk(
                ShapeUtilKt.getString_2EP1pXo(label, gapComposer),
                null,
                0L,
                null,
                0L,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                style,
                gapComposer,
                0,
                0,
                131070,
            )
        } else {
            gapComposer.skipToGroupEnd()
        }
        return Unit
    }
}
