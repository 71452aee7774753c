/*
 * Emits a row of three buttons and caches each button's click handler in the composer's remembered
 * slots, so a handler is rebuilt only when something it captures changes. The first outlined
 * button launches S3TabKtExternalSyntheticLambda13, and the second reloads a backup list and sets
 * loadedState. The filled button launches S3TabKtExternalSyntheticLambda15, which is handed
 * runningState, and the button stays disabled while that state is true. The two branches match
 * step for step and differ only in the variant given to each handler, the label lambdas and the
 * group keys.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Expect_jvmKt
import com.dokar.sonner.ToasterState
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.ui.pages.log.LogPageKtExternalSyntheticLambda23

// Row of backup action buttons; classId 0 works on the S3 backup list, other values on the default one.
class S3TabKtExternalSyntheticLambda2(
    private val scope: CoroutineScope,
    private val vm: BackupVM,
    private val toaster: ToasterState,
    private val context: Context,
    private val loadedState: MutableState<Boolean>,
    private val runningState: MutableState<Boolean>,
    private val classId: Int,
) :
    Function3<Any?, Any?, Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    public override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Composer.Empty marks a slot that has never been written, so a comparison with it detects
        // the first composition.
        val empty = Composer.Empty
        when (classId) {
        0 -> {
            val composer = p2 as GapComposer
            val changedFlags = p3 as Int
            // shouldExecute decides from the caller's changed flags whether this body must run. If
            // it need not run, skipToGroupEnd keeps the row emitted last time.
            if (!composer.shouldExecute((changedFlags and 17) != 16, changedFlags and 1)) {
                composer.skipToGroupEnd()
            }
            else {
                // The non-short-circuit or makes every check run, since each one reads its own
                // slot. changedInstance compares by identity, while changed compares toaster by
                // equality.
                var changed = composer.changedInstance(scope)
                changed = changed or composer.changedInstance(vm)
                changed = changed or composer.changed(toaster)
                changed = changed or composer.changedInstance(context)
                // rememberedValue reads the next slot in order, so the three remember blocks must
                // run in this order on every composition. Skipping or reordering one would make
                // them read each other's cached handlers.
                var firstAction = composer.rememberedValue()
                if (changed || firstAction == empty) {
                    firstAction = S3TabKtExternalSyntheticLambda13(scope, vm, toaster, context, 0)
                    composer.updateRememberedValue(firstAction)
                }
                OutlinedButton(firstAction as () -> Unit, null, false, null, null, null, null, ReminderTabKt.`lambda$1868042962`, composer, 805306368, 510)
                // The reload handler captures only vm and loadedState, and only vm is checked
                // here.
                val changed2 = composer.changedInstance(vm)
                var loadAction = composer.rememberedValue()
                if (changed2 || loadAction == empty) {
                    loadAction = S3TabKtExternalSyntheticLambda14(vm, loadedState, 0)
                    composer.updateRememberedValue(loadAction)
                }
                OutlinedButton(loadAction as () -> Unit, null, false, null, null, null, null, ReminderTabKt.`lambda$1774919817`, composer, 805306368, 510)
                var changed3 = composer.changedInstance(scope)
                changed3 = changed3 or composer.changedInstance(vm)
                changed3 = changed3 or composer.changed(toaster)
                changed3 = changed3 or composer.changedInstance(context)
                var runAction = composer.rememberedValue()
                if (changed3 || runAction == empty) {
                    // classId goes first, matching the S3TabKtExternalSyntheticLambda15
                    // constructor, and runningState fills its flag parameter.
                    runAction = S3TabKtExternalSyntheticLambda15(0, context, runningState, toaster, scope, vm)
                    composer.updateRememberedValue(runAction)
                }
                // Passing !runningState.value as enabled disables the button while the flag is
                // true. Reading the value during composition also recomposes this row whenever the
                // flag changes.
                Button(runAction as () -> Unit, null, !runningState.value, null, null, null, null, null, Expect_jvmKt.rememberComposableLambda(1742327376, LogPageKtExternalSyntheticLambda23(runningState, 12), composer), composer, 805306368, 506)
            }
        }
        else -> {
            // Same steps as the classId 0 branch, with variant 1 given to each handler and
            // different label lambdas and group keys.
            val composer = p2 as GapComposer
            val changedFlags = p3 as Int
            if (!composer.shouldExecute((changedFlags and 17) != 16, changedFlags and 1)) {
                composer.skipToGroupEnd()
            }
            else {
                var changed = composer.changedInstance(scope)
                changed = changed or composer.changedInstance(vm)
                changed = changed or composer.changed(toaster)
                changed = changed or composer.changedInstance(context)
                var firstAction = composer.rememberedValue()
                // This check also runs on the first composition, when the slot still holds
                // Composer.Empty, so a handler always exists before the button uses it.
                if (changed || firstAction == empty) {
                    firstAction = S3TabKtExternalSyntheticLambda13(scope, vm, toaster, context, 1)
                    composer.updateRememberedValue(firstAction)
                }
                OutlinedButton(firstAction as () -> Unit, null, false, null, null, null, null, ReminderTabKt.`lambda$681579314`, composer, 805306368, 510)
                val changed2 = composer.changedInstance(vm)
                var loadAction = composer.rememberedValue()
                if (changed2 || loadAction == empty) {
                    loadAction = S3TabKtExternalSyntheticLambda14(vm, loadedState, 1)
                    composer.updateRememberedValue(loadAction)
                }
                OutlinedButton(loadAction as () -> Unit, null, false, null, null, null, null, ReminderTabKt.`lambda$1990293993`, composer, 805306368, 510)
                var changed3 = composer.changedInstance(scope)
                changed3 = changed3 or composer.changedInstance(vm)
                changed3 = changed3 or composer.changed(toaster)
                changed3 = changed3 or composer.changedInstance(context)
                var runAction = composer.rememberedValue()
                if (changed3 || runAction == empty) {
                    // As in the first branch, classId leads the argument list, here with the value
                    // 1.
                    runAction = S3TabKtExternalSyntheticLambda15(1, context, runningState, toaster, scope, vm)
                    composer.updateRememberedValue(runAction)
                }
                // The label lambda receives runningState too, so the label can follow the same
                // flag that controls enabled.
                Button(runAction as () -> Unit, null, !runningState.value, null, null, null, null, null, Expect_jvmKt.rememberComposableLambda(115699888, LogPageKtExternalSyntheticLambda23(runningState, 13), composer), composer, 805306368, 506)
            }
        }
        }
    }
}
