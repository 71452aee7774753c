/*
 * Wraps the hide, dismiss and navigate sequence as a reusable function object. Each call launches
 * a new coroutine in the given scope that runs navigateAfterSheetHide with the stored target.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.ui.context.Navigator

internal class HideSheetAndNavigate(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
    private val navigator: Navigator,
    private val target: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            navigateAfterSheetHide(sheetState, onDismiss, navigator, target)
        }
    }
}
