/*
 * Zero-argument factory whose result depends on id: a TimePickerStateImpl built from first, second
 * and true for 0, and a LazyListState built from first and second for 1. Any other id gives a
 * mutable state holding whether first is less than second.
 */
package androidx.compose.material3

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Updater

class TimePickerKtLambda1(
    val first: Int,
    val second: Int,
    val id: Int,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (id) {
            0 ->
                TimePickerStateImpl(
                    first,
                    second,
                    true,
                )

            1 ->
                LazyListState(
                    first,
                    second,
                )

            2 ->
                Updater.`mutableStateOf$default`(first < second)

            else ->
                Updater.`mutableStateOf$default`(first < second)
        }
}
