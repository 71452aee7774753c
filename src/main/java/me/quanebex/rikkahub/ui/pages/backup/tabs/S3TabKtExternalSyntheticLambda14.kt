/*
 * Reloads a backup file list on the view model and then sets the captured flag to true. classId 0
 * reloads the S3 list, and any other value reloads the default list.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

class S3TabKtExternalSyntheticLambda14(
    private val vm: BackupVM,
    private val flagState: MutableState<Boolean>,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        // In both branches the flag is written only after the load call returns.
        when (classId) {
            0 -> {
                vm.loadS3BackupFileItems()
                flagState.value = true
            }
            else -> {
                vm.loadBackupFileItems()
                flagState.value = true
            }
        }
    }
}
