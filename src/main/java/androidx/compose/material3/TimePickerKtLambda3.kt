/*
 * Holds the arguments of one of three analog-time-picker composables and, when invoked with a
 * GapComposer, calls the one chosen by id: VerticalTimePicker for 0, HorizontalTimePicker for 1
 * and ClockFace for any other value. Each call receives the stored state, colors, modifier and
 * Boolean flag. Its changed value is built from flags with the lowest bit set.
 */
package androidx.compose.material3

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class TimePickerKtLambda3 : Function2<Any?, Any?, Any?> {
    val id: Int
    val state: AnalogTimePickerState
    val modifier: Modifier
    val colors: TimePickerColors
    val flag: Boolean
    val flags: Int

    constructor(
        modifier: Modifier,
        state: AnalogTimePickerState,
        colors: TimePickerColors,
        flag: Boolean,
        flags: Int,
    ) {
        // The five-argument constructor always sets id 2, so objects made through it always draw
        // the ClockFace.
        this.id = 2
        this.modifier = modifier
        this.state = state
        this.colors = colors
        this.flag = flag
        this.flags = flags
    }

    constructor(
        state: AnalogTimePickerState,
        modifier: Modifier,
        colors: TimePickerColors,
        flag: Boolean,
        flags: Int,
        id: Int,
    ) {
        // The six-argument constructor takes id from its caller, which is the only way to reach
        // the vertical and horizontal pickers.
        this.id = id
        this.state = state
        this.modifier = modifier
        this.colors = colors
        this.flag = flag
        this.flags = flags
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val gapComposer = composer as GapComposer
        when (id) {
            0 -> TimePickerKt.VerticalTimePicker(
                Updater.updateChangedFlags(flags or 1),
                state,
                colors,
                gapComposer,
                modifier,
                flag,
            )

            1 -> TimePickerKt.HorizontalTimePicker(
                Updater.updateChangedFlags(flags or 1),
                state,
                colors,
                gapComposer,
                modifier,
                flag,
            )

            else -> TimePickerKt.ClockFace(
                Updater.updateChangedFlags(flags or 1),
                state,
                colors,
                gapComposer,
                modifier,
                flag,
            )
        }
        return Unit
    }
}
