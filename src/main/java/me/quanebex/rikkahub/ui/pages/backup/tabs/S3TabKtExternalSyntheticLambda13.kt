/*
 * Starts a coroutine in the captured scope that runs S3TabKtS3TabLaunch1 with the view model,
 * toaster and context.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import com.dokar.sonner.ToasterState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

class S3TabKtExternalSyntheticLambda13(
    private val scope: CoroutineScope,
    private val vm: BackupVM,
    private val toaster: ToasterState,
    private val context: Context,
    private val classId: Int,
) :
    Function0<Unit> {
    public override fun invoke() {
        // Each call launches a new coroutine. classId 0 passes variant 0, and any other value,
        // including a negative one, passes 1.
        when (classId) {
        0 -> {
            scope.launch(block = S3TabKtS3TabLaunch1(vm, toaster, context, null, 0))
        }
        else -> {
            scope.launch(block = S3TabKtS3TabLaunch1(vm, toaster, context, null, 1))
        }
        }
    }
}
