/*
 * Wraps one ProfileClarificationSheet call in a composable callable object. It holds the
 * clarification status, the optional agent state and fourteen callbacks, and passes them on
 * unchanged each time it is invoked.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.Composable
import me.quanebex.rikkahub.data.model.ClarificationAgentState
import me.quanebex.rikkahub.service.ProfileClarificationStatus

class ProfileClarificationSheetLambda(
    private val status: ProfileClarificationStatus,
    private val state: ClarificationAgentState?,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit,
    private val onAnswer: (String) -> Unit,
    private val onSkip: (String) -> Unit,
    private val onRetry: () -> Unit,
    private val onEdit: (String) -> Unit,
    private val onAction: (String, String, Int) -> Unit,
    private val onUndo: (String) -> Unit,
    private val onReset: (String) -> Unit,
    private val onClose: () -> Unit,
    private val onApply: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onFinish: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The arguments are positional. Swapping two fields of the same function type, such as the
        // () -> Unit handlers, would still compile but would wire the wrong handler to each
        // action.
        ProfileClarificationSheet(status, state, onConfirm, onCancel, onAnswer, onSkip, onRetry, onEdit, onAction, onUndo, onReset, onClose, onApply, onDismiss, onRefresh, onFinish)
    }
}
