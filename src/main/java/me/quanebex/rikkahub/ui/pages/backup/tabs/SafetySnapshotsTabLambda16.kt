/*
 * Draws two composable bodies for the safety snapshots tab, and classId picks which one runs. Id 0
 * builds a card group from a fixed title and an item builder. Every other id draws a two-button
 * segmented choice bound to settings.showCurrentBranchOnly. Both bodies first check the change
 * flags and call skipToGroupEnd when the previous output can be kept. Otherwise they cache their
 * callbacks in the composer's remembered slots and rebuild them only when settings or vm change,
 * so a new vm instance always gets fresh callbacks.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.material3.ScrimKt
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonScopeWrapper
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import me.quanebex.rikkahub.data.datastore.SafetySnapshotSettings
import me.quanebex.rikkahub.ui.components.ui.FormKt
import me.quanebex.rikkahub.ui.hooks.ASRKtLambda0
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

class SafetySnapshotsTabLambda16(val settings: SafetySnapshotSettings, val vm: BackupVM, val classId: Int) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            0 -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // With changed = 16, masking with 0x11 gives 16, so the comparison is false.
                // Whether the body runs then depends on bit 0 and on whether the composer is
                // skipping.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val title = ReminderTabKt.`lambda$2089903427`
                    // The remembered item builder captures both settings and vm, so a change in
                    // either one must rebuild it, or the card would keep showing stale values.
                    val invalid = composer.changed(settings) or composer.changedInstance(vm)
                    var onItems = composer.rememberedValue()
                    if (invalid || onItems === Composer.Empty) {
                        onItems = ASRKtLambda0(7, settings, vm)
                        composer.updateRememberedValue(onItems)
                    }
                    FormKt.CardGroup(null, title, onItems as Function1<*, *>, composer, 48, 1)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // Segmented choice between all branches and the current branch only
                val scope = p1 as SingleChoiceSegmentedButtonScopeWrapper
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When the caller left the scope's change bits unset (changed and 6 is 0), they
                // are filled in here: 4 if the scope differs from the last pass, 2 if it is the
                // same.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(scope)) 4 else 2
                }
                // For example, an unchanged scope with otherwise unchanged flags gives changed =
                // 18, so 18 and 0x13 equals 18 and the comparison is false.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val showCurrentBranchOnly = settings.showCurrentBranchOnly
                    // The shapes come from item index 0 and index 1 of a two-item row, so the
                    // first button gets the leading corners and the second the trailing ones.
                    val allShape = SegmentedButtonDefaults.itemShape(0, 2, composer)
                    // Both buttons read the same flag, one of them negated, so exactly one of them
                    // is shown as selected at any time.
                    val allSelected = !showCurrentBranchOnly
                    val vmChanged = composer.changedInstance(vm)
                    var onSelectAll = composer.rememberedValue()
                    if (vmChanged || onSelectAll === Composer.Empty) {
                        onSelectAll = SafetySnapshotsTabLambda72(vm, 0)
                        composer.updateRememberedValue(onSelectAll)
                    }
                    val selectAll = onSelectAll as Function0<*>
                    val allLabel = ReminderTabKt.`lambda$961069257`
                    // Only the scope's change bits are forwarded to each SegmentedButton call.
                    val scopeFlags = changed and 0xe
                    ScrimKt.SegmentedButton(scope, allSelected, selectAll, allShape, null, false, null, null, null, null, allLabel,
                            composer, scopeFlags)
                    val currentShape = SegmentedButtonDefaults.itemShape(1, 2, composer)
                    // Each rememberedValue call reads the next slot in order, so the two remember
                    // blocks must keep this order and count, or each callback would be read from
                    // the other's slot.
                    val vmChangedAgain = composer.changedInstance(vm)
                    var onSelectCurrent = composer.rememberedValue()
                    if (vmChangedAgain || onSelectCurrent === Composer.Empty) {
                        onSelectCurrent = SafetySnapshotsTabLambda72(vm, 1)
                        composer.updateRememberedValue(onSelectCurrent)
                    }
                    ScrimKt.SegmentedButton(scope, showCurrentBranchOnly, onSelectCurrent as Function0<*>, currentShape, null, false,
                            null, null, null, null, ReminderTabKt.`lambda$1312441728`, composer, scopeFlags)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
