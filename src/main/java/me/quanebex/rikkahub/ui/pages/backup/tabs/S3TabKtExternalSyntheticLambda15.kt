/*
 * Launches S3TabKtS3TabLaunch2 in the captured coroutine scope and hands it the flag state along
 * with the view model, toaster and context. Because the launched block receives the MutableState
 * itself, it can read or change that flag. classId 0 passes variant 0, and any other value passes
 * 1.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dokar.sonner.ToasterState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

/**
 * Unlike the sibling handlers, classId is the first constructor parameter, so callers must pass it
 * before context.
 */
class S3TabKtExternalSyntheticLambda15(
    private val classId: Int,
    private val context: Context,
    private val flagState: MutableState<Boolean>,
    private val toaster: ToasterState,
    private val scope: CoroutineScope,
    private val vm: BackupVM,
) : Function0<Unit> {

    /**
     * Every call launches another coroutine. The caller keeps repeats apart by disabling its
     * button while this flag is true.
     */
    override fun invoke() {
        when (classId) {
            0 ->
                scope.launch(
                    block =
                        S3TabKtS3TabLaunch2(
                            flagState,
                            vm,
                            toaster,
                            context,
                            null,
                            0,
                        )
                )
            else ->
                scope.launch(
                    block =
                        S3TabKtS3TabLaunch2(
                            flagState,
                            vm,
                            toaster,
                            context,
                            null,
                            1,
                        )
                )
        }
    }
}
