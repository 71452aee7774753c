/*
 * Runs the close-then-navigate sequence shared by the sheet callbacks, suspending until the sheet
 * is hidden.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.context.Navigator

// target: 0 = quick messages, 1 = prompts, anything else = skills
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun navigateAfterSheetHide(
    sheetState: SheetState,
    onDismiss: () -> Unit,
    navigator: Navigator,
    target: Int,
) {
    // hide suspends through the animation, so onDismiss and navigation wait for it; if the
    // coroutine is cancelled during hide, neither of them runs.
    sheetState.hide()
    onDismiss()
    when (target) {
        0 -> navigator.navigate(Screen.QuickMessages)
        1 -> navigator.navigate(Screen.Prompts)
        else -> navigator.navigate(Screen.Skills)
    }
}
