/*
 * Serializable record of one snapshot; only parentSnapshotId has a default (null), so decoded data
 * may omit it, while every other field must be present.
 */
package me.quanebex.rikkahub.data.snapshot

import kotlinx.serialization.Serializable

@Serializable
data class SafetySnapshotItem(
    val snapshotId: String,
    val parentSnapshotId: String? = null,
    val branchId: String,
    val createdAt: Long,
    val sourceType: SafetySnapshotSourceType,
    val sourceLabel: String,
    val fileName: String,
    val fileSize: Long,
    val summary: SafetySnapshotSummary,
)
