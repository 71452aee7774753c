package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.components.ui.CardGroupScopeImpl

// Content builders for the import/export tab; classId 0 fills the lazy list, any other value fills the card group.
internal class ImportExportTabContent(
    private val classId: Int,
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val launcher1: ManagedActivityResultLauncher<*, *>,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
) : Function1<Any?, Unit> {
    override fun invoke(receiver: Any?) {
        when (classId) {
            0 -> {
            // The cast assumes callers pair classId 0 with a LazyListScope; any other receiver
            // throws ClassCastException.
            val content = receiver as LazyListScope
            // Each sticky header is emitted just before its item, so it stays pinned while that
            // section scrolls.
            content.stickyHeader(content = exportSectionHeader)
            content.item {
                exportImportItem(
                    launcher = launcher,
                    zipFileLauncher = launcher1,
                    showRestoreMethodSheet = state,
                    restoreSheetOpen = state1,
                    pendingSafetySnapshotRestore = state2,
                )
            }
            content.stickyHeader(content = restoreSectionHeader)
            // Both items share launcher1 and state2, so either entry point feeds the same pending
            // snapshot restore.
            content.item {
                exportImportRow(
                    zipFileLauncher = launcher1,
                    restoreSheetOpen = state1,
                    pendingSafetySnapshotRestore = state2,
                )
            }
        }
            else -> {
            val group = receiver as CardGroupScopeImpl
            // Clicking is disabled while the state is set.
            val onExportClick: (() -> Unit)? = if (!(state.value as Boolean)) {
                { exportLaunch(launcher, 7) }
            } else {
                null
            }
            group.item(
                onClick = onExportClick,
                headlineContent = { exportCard(state, 27) },
                supportingContent = { exportCard(state, 24) },
                trailingContent = exportItemTrailing,
            )
            // Like export, restore gets a null onClick, and so is not clickable, while
            // importExportTabIsOpen reports state1 as open.
            val onRestoreClick: (() -> Unit)? = if (!importExportTabIsOpen(state1)) {
                { exportLaunchPair(launcher1, state2, 2) }
            } else {
                null
            }
            group.item(
                onClick = onRestoreClick,
                headlineContent = { exportCard(state1, 25) },
                supportingContent = { exportCard(state1, 26) },
                trailingContent = restoreItemTrailing,
            )
        }
        }
    }
}
