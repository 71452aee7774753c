/*
 * Packages a restore click as a no-argument function object: invoking it writes the timeline
 * item's snapshot into the shared Compose state, so any composable reading that state recomposes.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.runtime.MutableState
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotItem

// Marks the timeline item's snapshot as pending restore.
class SafetySnapshotRestoreAction(
    private val timelineItem: SafetySnapshotTimelineItem,
    private val pendingRestore: MutableState<SafetySnapshotItem?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> pendingRestore.value = timelineItem.item
            else -> pendingRestore.value = timelineItem.item
        }
    }
}
