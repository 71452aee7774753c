/*
 * Holds a modifier, a size and a composable content lambda and, when invoked, passes them to one
 * of three layouts chosen by id: CircularLayout for 0, SingleChoiceSegmentedButtonRow for 1 and
 * MultiChoiceSegmentedButtonRow for any other value. The composer must be a GapComposer, and each
 * branch builds its changed value from a fixed constant through Updater.updateChangedFlags.
 */
package androidx.compose.material3

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

class TimePickerKtLambda26(
    val modifier: Modifier,
    val size: Float,
    val content: ComposableLambdaImpl,
    changed: Int,
    val id: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(
        composer: Any?,
        changed: Any?,
    ): Any? {
        val gapComposer = composer as GapComposer
        when (id) {
            0 -> {
                TimePickerKt.CircularLayout(
                    modifier,
                    size,
                    content,
                    gapComposer,
                    Updater.updateChangedFlags(433),
                )
                return Unit
            }

            1 -> {
                ScrimKt.SingleChoiceSegmentedButtonRow_uFdPcIQ(
                    modifier,
                    size,
                    content,
                    gapComposer,
                    Updater.updateChangedFlags(391),
                )
                return Unit
            }

            else -> {
                ScrimKt.MultiChoiceSegmentedButtonRow_uFdPcIQ(
                    modifier,
                    size,
                    content,
                    gapComposer,
                    Updater.updateChangedFlags(391),
                )
                return Unit
            }
        }
    }
}
