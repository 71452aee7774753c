/*
 * Adds one lazy-list item for each element of items to the LazyListIntervalContent it receives.
 * classId picks between two item builders that differ only in the selector passed to
 * DebugPageKtColorsPageItemsDefault3 and the variant passed to S3TabKtS3TabItemsDefault4. Every
 * captured value is handed on to the item content unchanged.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.dokar.sonner.ToasterState
import kotlinx.coroutines.CoroutineScope
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.ui.pages.debug.DebugPageKtColorsPageItemsDefault3

class S3TabKtExternalSyntheticLambda11(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val vm: BackupVM,
    private val toaster: ToasterState,
    private val context: Context,
    private val onDone: () -> Unit,
    private val flagState: MutableState<Boolean>,
    private val otherState: MutableState<Int>,
    private val classId: Int,
) :
    Function1<Any?, Unit> {
    /**
     * p1 must be a LazyListIntervalContent, or the cast throws ClassCastException.
     */
    public override fun invoke(p1: Any?) {
        // The item count is items.size, so an empty list adds no items. The key argument is null
        // in both branches.
        when (classId) {
        0 -> {
            (p1 as LazyListIntervalContent).items(items.size, null, DebugPageKtColorsPageItemsDefault3(items, 20), ComposableLambdaImpl(S3TabKtS3TabItemsDefault4(items, scope, vm, toaster, context, onDone, flagState, otherState, 0), true, 802480018))
        }
        else -> {
            (p1 as LazyListIntervalContent).items(items.size, null, DebugPageKtColorsPageItemsDefault3(items, 23), ComposableLambdaImpl(S3TabKtS3TabItemsDefault4(items, scope, vm, toaster, context, onDone, flagState, otherState, 1), true, 802480018))
        }
        }
    }
}
