/*
 * Holds the arguments for one of three time-picker composables and, when invoked, calls the one
 * chosen by id: TimePicker for 0, HorizontalPeriodToggle for 1 and VerticalPeriodToggle for any
 * other value. The composer must be a GapComposer or the cast throws. Each call's changed value is
 * rebuilt through Updater.updateChangedFlags rather than taken from invoke's second argument.
 */
package androidx.compose.material3

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class TimePickerKtLambda0 : Function2<Any?, Any?, Any?> {
    /**
     * The state-first constructor always sets 0, so only the modifier-first constructor can reach
     * the period-toggle branches.
     */
    val id: Int
    val state: TimePickerState
    val modifier: Modifier
    val colors: TimePickerColors
    val flags: Int

    constructor(
        state: TimePickerState,
        modifier: Modifier,
        colors: TimePickerColors,
        flags: Int,
        changed: Int,
    ) {
        this.id = 0
        this.state = state
        this.modifier = modifier
        this.colors = colors
        this.flags = flags
    }

    constructor(
        modifier: Modifier,
        state: TimePickerState,
        colors: TimePickerColors,
        flags: Int,
        id: Int,
    ) {
        this.id = id
        this.modifier = modifier
        this.state = state
        this.colors = colors
        this.flags = flags
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (id) {
            0 -> {
                // This branch hands flags over as an ordinary argument and builds its changed
                // value from the constant 1 alone, while the toggle branches set the lowest bit of
                // flags instead.
                TimePickerKt.TimePicker_mT9BvqQ(
                    state,
                    modifier,
                    colors,
                    flags,
                    composer as GapComposer,
                    Updater.updateChangedFlags(1),
                )
                return Unit
            }

            1 -> {
                TimePickerKt.HorizontalPeriodToggle(
                    modifier,
                    state,
                    colors,
                    composer as GapComposer,
                    Updater.updateChangedFlags(flags or 1),
                )
                return Unit
            }

            else -> {
                TimePickerKt.VerticalPeriodToggle(
                    modifier,
                    state,
                    colors,
                    composer as GapComposer,
                    Updater.updateChangedFlags(flags or 1),
                )
                return Unit
            }
        }
    }
}
