package me.quanebex.rikkahub.data.sync

import android.content.Context

/**
 * Schedules the automatic backups ([AutoBackupWorker]), built by the DI module; no code in the
 * build schedules one yet.
 */
class AutoBackupScheduler(
    private val context: Context,
)
