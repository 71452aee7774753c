package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

/**
 * The 测试连接 job of the S3 (variant 0) and WebDAV (variant 1) tabs: asks the server and tells
 * the outcome in a toast. [completion] is the launch's continuation slot of the compiled form and
 * is not used.
 */
class S3TabKtS3TabLaunch1(
    private val vm: BackupVM,
    private val toaster: ToasterState,
    private val context: Context,
    completion: Continuation<Unit>?,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            if (variant == 0) vm.testS3() else vm.testWebDav()
        }.onSuccess {
            toaster.show("连接成功", ToastType.Success)
        }.onFailure {
            toaster.show("连接失败：${it.message}", ToastType.Error)
        }
    }
}
