package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.ui.components.ui.CardGroupScopeImpl

// Content builders for the import/export tab; classId 0 fills the lazy list, any other value fills the card group.
internal class ImportExportTabContent(
    private val classId: Int,
    private val exportLauncher: ManagedActivityResultLauncher<*, *>,
    private val zipFileLauncher: ManagedActivityResultLauncher<*, *>,
    private val exporting: MutableState<*>,
    private val restoring: MutableState<*>,
    private val protectedSnapshot: MutableState<*>,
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
                    launcher = exportLauncher,
                    zipFileLauncher = zipFileLauncher,
                    exporting = exporting,
                    restoring = restoring,
                    pendingSafetySnapshotRestore = protectedSnapshot,
                )
            }
            content.stickyHeader(content = restoreSectionHeader)
            // Both items share zipFileLauncher and protectedSnapshot, so either entry point feeds the
            // same pending snapshot restore.
            content.item {
                exportImportRow(
                    zipFileLauncher = zipFileLauncher,
                    restoring = restoring,
                    pendingSafetySnapshotRestore = protectedSnapshot,
                )
            }
        }
            else -> {
            val group = receiver as CardGroupScopeImpl
            // Clicking is disabled while exporting is set.
            val onExportClick: (() -> Unit)? = if (!(exporting.value as Boolean)) {
                { exportLaunch(exportLauncher, 7) }
            } else {
                null
            }
            group.item(
                onClick = onExportClick,
                headlineContent = { exportCard(exporting, 27) },
                supportingContent = { exportCard(exporting, 24) },
                trailingContent = exportItemTrailing,
            )
            // Like export, restore gets a null onClick, and so is not clickable, while
            // importExportTabIsOpen reports restoring as set.
            val onRestoreClick: (() -> Unit)? = if (!importExportTabIsOpen(restoring)) {
                { exportLaunchPair(zipFileLauncher, protectedSnapshot, 2) }
            } else {
                null
            }
            group.item(
                onClick = onRestoreClick,
                headlineContent = { exportCard(restoring, 25) },
                supportingContent = { exportCard(restoring, 26) },
                trailingContent = restoreItemTrailing,
            )
        }
        }
    }
}
