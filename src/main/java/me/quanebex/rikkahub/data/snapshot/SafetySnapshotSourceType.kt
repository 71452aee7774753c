/*
 * Six serializable source kinds, encoded by constant name by default, so renaming a constant stops
 * previously saved items from decoding.
 */
package me.quanebex.rikkahub.data.snapshot

import kotlinx.serialization.Serializable

@Serializable
enum class SafetySnapshotSourceType {
    WebDavRestore,
    S3Restore,
    LocalBackupImport,
    ChatboxImport,
    CherryStudioImport,
    SafetySnapshotRestore,
}
