/*
 * Draws one lazy-list item of the story memory workbench: a column spaced 8 apart. The column
 * holds a FlowRow of filter content, plus a TimelineSummaryStrip only when items is non-empty. The
 * lazy list calls invoke with its item scope, the composer and the changed flags, and every input
 * comes from the constructor. The column's layout node must be created or reused before its
 * measure policy, locals, key hash and modifier are written.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.`AppBarKt$$ExternalSyntheticLambda8`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.ui.hooks.ASRKtLambda0

class StoryMemoryWorkbenchPageLambda62(
    val items: List<*>,
    val selectedIndex: Int,
    val chunks: List<*>,
    val status: StoryMemoryUpdateStatus,
    val scope: CoroutineScope,
    val state: LazyListState,
    val onSelect: Function1<*, *>,
    val onRetry: Function0<*>,
    val filter: EventTimeFilter,
    val onFilterChange: Function1<*, *>,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(itemScope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        itemScope as LazyItemScopeImpl
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        // The body runs unless the flags and the composer allow skipping; when skipped, the else
        // branch jumps to the group end and keeps the earlier output.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // Column with 8dp spacing between its children
            val measurePolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)),
                Alignment.Start,
                composer,
                6
            )
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val modifier = ZIndexModifierKt.materializeModifier(composer, Modifier)
            val constructor = ComposeUiNode.Constructor
            // Inserting means this slot is composed for the first time, so a new node is created;
            // on recomposition the existing node is reused.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
            // The content lambda is remembered under a fixed key and built from filter and
            // onFilterChange, so it sees the current values on each recomposition.
            OffsetKt.FlowRow(
                null,
                Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)),
                Arrangement.SpacedAligned(6.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)),
                null,
                0,
                0,
                Expect_jvmKt.rememberComposableLambda(
                    1487155254,
                    `AppBarKt$$ExternalSyntheticLambda8`(27, filter, onFilterChange),
                    composer
                ),
                composer,
                1573296,
                57
            )
            // Each branch opens a replace group with its own key, so switching between empty and
            // non-empty items replaces the slots cleanly.
            if (!items.isEmpty()) {
                composer.startReplaceGroup(-9788011)
                val size = items.size
                // The callback is rebuilt only on first composition (slot is Composer.Empty), when
                // scope is another instance, or when state changed; otherwise the same object is
                // passed on.
                val invalid = composer.changedInstance(scope) or composer.changed(state)
                var scrollToItem = composer.rememberedValue()
                if (invalid || scrollToItem == Composer.Empty) {
                    scrollToItem = ASRKtLambda0(19, scope, state)
                    composer.updateRememberedValue(scrollToItem)
                }
                TimelineSummaryStrip(
                    size,
                    selectedIndex,
                    chunks,
                    status,
                    scrollToItem as Function1<*, *>,
                    onSelect,
                    onRetry,
                    composer,
                    0
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-9176815)
                composer.end(false)
            }
            // Closes the column node opened by startReusableNode, after all its children.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
