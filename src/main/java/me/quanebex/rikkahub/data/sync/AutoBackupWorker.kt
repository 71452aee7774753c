package me.quanebex.rikkahub.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.sync.webdav.WebDavSync
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The automatic backup: uploads a backup to the WebDAV folder of the settings. Koin's WorkManager
 * factory builds it (the DI module's `worker { }`); nothing schedules it yet.
 */
class AutoBackupWorker(
    context: Context,
    params: WorkerParameters,
    private val webDavSync: WebDavSync,
) : CoroutineWorker(context, params), KoinComponent {
    private val settingsStore: SettingsStore by inject()

    override suspend fun doWork(): Result {
        webDavSync.backupToWebDav(settingsStore.settingsFlow.value.webDavConfig)
        return Result.success()
    }
}
