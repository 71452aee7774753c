package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable

/**
 * The reminder to back up: a banner once the last backup is more than [intervalDays] days old,
 * until it is closed (at [dismissedAt]) for another interval.
 *
 * @property lastBackupTime when the last backup was made (epoch milliseconds; 0 for never).
 * @property lastBackupTarget where it went: WebDAV, S3 or a local file.
 * @property lastBackupSize its size in bytes.
 */
@Serializable
data class BackupReminderConfig(
    val enabled: Boolean = true,
    val intervalDays: Int = 7,
    val lastBackupTime: Long = 0L,
    val dismissedAt: Long = 0L,
    val lastBackupTarget: String = "",
    val lastBackupSize: Long = 0L,
)
