/*
 * Renders export UI bound to an ExporterState and a callback: either a column of two full-width
 * outlined cards or the export dialog. Which one is fixed by the constructor used, because classId
 * is a val that each constructor hard-codes. Each card's click handler is an
 * ExportKtExternalSyntheticLambda4 built from the same state and callback and cached in the
 * composer. The dialog branch passes both straight to FormKt.ExportDialog.
 */
package me.quanebex.rikkahub.ui.components.ui

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`

import me.quanebex.rikkahub.data.export.ExporterState

// classId 0 renders the export option cards, classId 1 renders the export dialog.
class ExportKtExternalSyntheticLambda2 : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int
    @JvmField val state: ExporterState
    @JvmField val function: Function0<*>

    constructor(state: ExporterState, function: Function0<*>) {
        classId = 0
        this.state = state
        this.function = function
    }

    /**
     * The trailing Int is ignored; calling this overload sets classId 1, which selects the dialog
     * branch.
     */
    constructor(state: ExporterState, function: Function0<*>, unused: Int) {
        classId = 1
        this.state = state
        this.function = function
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Children are spaced 8 apart and aligned to the start edge.
                    val policy = ColumnKt.columnMeasurePolicy(`Arrangement$SpacedAligned`(8.0f,
                        true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)), `Alignment$Companion`.Start,
                        composer, 6)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    val modifier = ZIndexModifierKt.materializeModifier(composer, companion)
                    val nodeFactory = `ComposeUiNode$Companion`.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeFactory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier, `ComposeUiNode$Companion`.SetModifier)
                    // The non-short-circuit or makes both changed checks run every time. Each
                    // check reads a slot in the composer, so skipping one would shift what later
                    // reads see. The handler is rebuilt when state or function changes, or on
                    // first composition while the slot holds Empty.
                    val firstChanged = composer.changed(state) or composer.changed(function)
                    var createDocumentAction = composer.rememberedValue()
                    val empty = `Composer$Companion`.Empty
                    if (firstChanged || createDocumentAction === empty) {
                        // Ids 0 and 1 select the two branches of
                        // ExportKtExternalSyntheticLambda4.invoke. This card gets id 0 and the
                        // card below gets id 1.
                        createDocumentAction = ExportKtExternalSyntheticLambda4(state, function, 0)
                        composer.updateRememberedValue(createDocumentAction)
                    }
                    CardKt.OutlinedCard(createDocumentAction as Function0<*>, SizeKt.fillMaxWidth(companion, 1.0f), false, null, null,
                        null, null, FormKt.`lambda$608086123`, composer, 100663344, 252)
                    val secondChanged = composer.changed(state) or composer.changed(function)
                    // Remembered values are read in call order, so this second lookup must stay
                    // after the first card for each slot to keep its own handler.
                    var scopeExportAction = composer.rememberedValue()
                    if (secondChanged || scopeExportAction === empty) {
                        scopeExportAction = ExportKtExternalSyntheticLambda4(state, function, 1)
                        composer.updateRememberedValue(scopeExportAction)
                    }
                    CardKt.OutlinedCard(scopeExportAction as Function0<*>, SizeKt.fillMaxWidth(companion, 1.0f), false, null, null,
                        null, null, FormKt.`lambda$1167090708`, composer, 100663344, 252)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p1 as GapComposer
                // Any classId other than 0 ends up here; only the three-argument constructor
                // produces such a value, and it is always 1.
                FormKt.ExportDialog(state, function, composer, Updater.updateChangedFlags(385))
                return unit
            }
        }
    }
}
