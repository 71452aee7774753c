/*
 * Shows one dialog picked by classId, giving every choice the same dismiss and result callbacks.
 * The third constructor argument is never stored or read.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.runtime.Composable
import me.quanebex.rikkahub.ui.components.message.ToolDenyReasonDialog
import me.quanebex.rikkahub.ui.pages.setting.McpImportModal
import me.quanebex.rikkahub.ui.pages.setting.AddProviderDialog
import me.quanebex.rikkahub.ui.pages.setting.ImportThemeDialog

class SkillsPageLambda43(
    private val onDismiss: () -> Unit,
    private val onResult: (Any?) -> Unit,
    unused: Int,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        // Values 0 through 3 map to specific dialogs. Any other value, such as 4 or -1, shows
        // ImportThemeDialog.
        when (classId) {
            0 -> ImportSkillDialog(onDismiss, onResult)
            1 -> ToolDenyReasonDialog(onDismiss, onResult)
            2 -> McpImportModal(onDismiss, onResult)
            3 -> AddProviderDialog(onDismiss, onResult)
            else -> ImportThemeDialog(onDismiss, onResult)
        }
    }
}
