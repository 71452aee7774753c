/*
 * Turns a picked document URI into a restore running on the given coroutine scope, so the callback
 * itself returns at once. Branch 0 restores a backup, and any other branch restores the pending
 * safety snapshot held in state.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dokar.sonner.ToasterState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotItem
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

// Document picker results for the import/export tab; classId selects which callback runs.
internal class ImportExportUriCallback(
    private val classId: Int,
    private val context: Context,
    private val state: MutableState<SafetySnapshotItem?>,
    private val toaster: ToasterState,
    private val scope: CoroutineScope,
    private val vm: BackupVM,
) : Function1<Uri?, Unit> {
    override fun invoke(uri: Uri?) {
        when (classId) {
            0 -> {
            if (uri != null) {
                // A null URI, as from a cancelled picker, starts nothing.
                scope.launch { restoreBackup(state, vm, context, uri, toaster) }
            }
        }
            else -> {
            val pending = state.value ?: return
            // The pending snapshot is cleared before the URI check, so cancelling the picker still
            // drops it. With no pending snapshot, even a real URI is ignored.
            state.value = null
            if (uri != null) {
                scope.launch { restoreSafetySnapshotFile(vm, pending, context, uri, toaster) }
            }
        }
        }
    }
}
