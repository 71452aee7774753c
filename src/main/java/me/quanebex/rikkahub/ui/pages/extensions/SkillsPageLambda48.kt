/*
 * Shows AddSkillDialog when classId is 0 and AddFileDialog for any other value. Both dialogs
 * receive a result callback that takes two arguments.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.runtime.Composable

class SkillsPageLambda48(
    private val onDismiss: () -> Unit,
    private val onResult: (Any?, Any?) -> Unit,
    unused: Int,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> AddSkillDialog(onDismiss, onResult)
            else -> AddFileDialog(onDismiss, onResult)
        }
    }
}
