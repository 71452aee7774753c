package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * Safety snapshots: whether one is taken before each restore or import, how many are kept (the
 * newest [snapshotDenseCount] all, older ones one a day, at most [snapshotMaxCount] in all), and
 * whether the timeline shows only the active snapshot's branch.
 */
@Serializable
data class SafetySnapshotSettings(
    val enabled: Boolean = true,
    val snapshotMaxCount: Int = 30,
    val snapshotDenseCount: Int = 10,
    val showCurrentBranchOnly: Boolean = false,
)
