/*
 * Composable content lambda that draws one clock number, centered in a Box and coloured with
 * textColor. When the changed flags call for it, it builds a description from mode, number and the
 * state's 24-hour setting, and emits a layout node by hand. It then attaches a semantics modifier
 * built around that description and shows the number as text; otherwise it skips the group. The
 * semantics block is remembered across compositions and rebuilt only when the description changes.
 */
package androidx.compose.material3

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.semantics.SemanticsModifierKt

class TimePickerKtLambda29(
    val mode: Int,
    val state: TimePickerState,
    val number: Int,
    val textColor: Long,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(
        composer: Any?,
        changed: Any?,
    ): Any? {
        val gapComposer = composer as GapComposer
        val flags = changed as Int
        // When shouldExecute says no, the else branch skips the whole group so the composer's
        // slots stay aligned.
        if (gapComposer.shouldExecute(flags and 1, (flags and 3) != 2)) {
            val is24hour = state.is24hour()
            val description =
                TimePickerKt.numberContentDescription_dSwYdS4(mode, number, gapComposer, is24hour)
            val policy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.Center, false)
            // The composite key hash and current local map are read before the node starts and
            // then written into it by the setters below.
            val hashCode = java.lang.Long.hashCode(gapComposer.compositeKeyHashCode)
            val localMap = gapComposer.currentCompositionLocalScope()
            val companion = `Modifier$Companion`.`$$INSTANCE`
            val modifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
            val constructor = `ComposeUiNode$Companion`.Constructor
            // Emits a centered Box node holding the number text.
            gapComposer.startReusableNode()
            // A new node is created only while the composer is inserting; on recomposition the
            // existing node is reused instead.
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, policy, `ComposeUiNode$Companion`.SetMeasurePolicy)
            Updater.set_impl(gapComposer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
            Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(gapComposer, modifier, `ComposeUiNode$Companion`.SetModifier)
            // The block is rebuilt when the description differs from the last pass or when nothing
            // is remembered yet (Empty); otherwise the stored block is reused.
            val descriptionChanged = gapComposer.changed(description)
            var semanticsBlock = gapComposer.rememberedValue()
            if (descriptionChanged || semanticsBlock === `Composer$Companion`.Empty) {
                semanticsBlock = IconKtLambda1(description, 12)
                gapComposer.updateRememberedValue(semanticsBlock)
            }
            @Suppress("UNCHECKED_CAST")
            val textModifier =
                SemanticsModifierKt.semantics(
                    companion,
                    false,
                    semanticsBlock as Function1<Any?, Any?>,
                )
            // No style is passed, so the text keeps its default style and only the colour comes
            // from textColor.
            TextKt.Text_Nvy7gAk(
                CalendarLocale_jvmAndAndroidKt.`toLocalString$default`(number, null, 14),
                textModifier,
                textColor,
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
                null,
                gapComposer,
                0,
                0,
                262136,
            )
            // Closes the node opened by startReusableNode; the two must stay paired or the
            // composer's group nesting breaks.
            gapComposer.end(true)
        } else {
            gapComposer.skipToGroupEnd()
        }
        return Unit
    }
}
