package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

/**
 * The 立即备份 job of the S3 (variant 0) and WebDAV (variant 1) tabs: [flagState] is set while it
 * runs (the button is off meanwhile), and a toast tells the outcome. [completion] is the launch's
 * continuation slot of the compiled form and is not used.
 */
class S3TabKtS3TabLaunch2(
    private val flagState: MutableState<Boolean>,
    private val vm: BackupVM,
    private val toaster: ToasterState,
    private val context: Context,
    completion: Continuation<Unit>?,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flagState.value = true
        runCatching {
            if (variant == 0) vm.backupToS3() else vm.backupToWebDav()
        }.onSuccess {
            toaster.show("备份完成", ToastType.Success)
        }.onFailure {
            toaster.show("备份失败：${it.message}", ToastType.Error)
        }
        flagState.value = false
    }
}
