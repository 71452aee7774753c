package me.quanebex.rikkahub.ui.pages.backup.tabs

import me.quanebex.rikkahub.data.snapshot.SafetySnapshotItem

/**
 * One card of the safety-snapshot timeline.
 *
 * @property parent the snapshot [item] continues from, when it still exists.
 * @property isActive whether the current data last matched this snapshot.
 * @property isBranchStart whether [item] opens a branch off its parent's.
 * @property parentMissing whether [item] names a parent that no longer exists (pruned).
 */
data class SafetySnapshotTimelineItem(
    val item: SafetySnapshotItem,
    val parent: SafetySnapshotItem?,
    val isActive: Boolean,
    val isBranchStart: Boolean,
    val parentMissing: Boolean,
)
