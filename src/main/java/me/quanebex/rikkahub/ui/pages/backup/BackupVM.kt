package me.quanebex.rikkahub.ui.pages.backup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.WebDavConfig
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotItem
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotService
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotSourceType
import me.quanebex.rikkahub.data.snapshot.SnapshotPreviewPayload
import me.quanebex.rikkahub.data.sync.S3BackupItem
import me.quanebex.rikkahub.data.sync.S3Sync
import me.quanebex.rikkahub.data.sync.webdav.WebDavBackupItem
import me.quanebex.rikkahub.data.sync.webdav.WebDavSync
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The backup page's view model: backups to WebDAV, S3 and local files, their restore, and the
 * safety snapshots. Each restore or import first takes a protected snapshot of the current data
 * (when enabled), whose parent is the active snapshot; afterwards the app must be restarted.
 */
class BackupVM(
    private val settingsStore: SettingsStore,
    private val webDavSync: WebDavSync,
    private val s3Sync: S3Sync,
) : ViewModel(), KoinComponent {
    private val safetySnapshotService: SafetySnapshotService by inject()

    val settings: StateFlow<Settings> = settingsStore.settingsFlow

    /** The WebDAV folder's backups: null while loading, else the listing or its failure. */
    val webDavBackupItems = MutableStateFlow<Result<List<WebDavBackupItem>>?>(null)

    /** The bucket's backups: null while loading, else the listing or its failure. */
    val s3BackupItems = MutableStateFlow<Result<List<S3BackupItem>>?>(null)

    /** The safety snapshots, by branch, oldest first within each. */
    val safetySnapshots = MutableStateFlow<List<SafetySnapshotItem>>(emptyList())

    /** The snapshot being previewed, or null. */
    val safetySnapshotPreview = MutableStateFlow<SnapshotPreviewPayload?>(null)

    /** True while a restore or import runs. */
    val restoring: MutableState<Boolean> = mutableStateOf(false)

    /** Set once data was restored: the database is closed until the app starts again. */
    val restartRequired = MutableStateFlow(false)

    fun updateSettings(function: (Settings) -> Settings) {
        viewModelScope.launch { settingsStore.update(function) }
    }

    fun loadBackupFileItems() {
        viewModelScope.launch {
            webDavBackupItems.value = null
            webDavBackupItems.value = runCatching { webDavSync.listBackupFiles(settings.value.webDavConfig) }
        }
    }

    fun loadS3BackupFileItems() {
        viewModelScope.launch {
            s3BackupItems.value = null
            s3BackupItems.value = runCatching { s3Sync.listBackupFiles(settings.value.s3Config) }
        }
    }

    suspend fun testWebDav() = webDavSync.testWebdav(settings.value.webDavConfig)

    suspend fun testS3() = s3Sync.testS3(settings.value.s3Config)

    suspend fun backupToWebDav() {
        val size = webDavSync.backupToWebDav(settings.value.webDavConfig)
        recordBackup("WebDAV", size)
    }

    suspend fun backupToS3() {
        val config = settings.value.s3Config
        val file = webDavSync.prepareBackupFile(WebDavConfig(items = config.items))
        try {
            s3Sync.uploadBackupFile(config, file)
            recordBackup("S3", file.length())
        } finally {
            file.delete()
        }
    }

    suspend fun restoreFromWebDav(item: WebDavBackupItem) {
        restoreWithSnapshot(SafetySnapshotSourceType.WebDavRestore) {
            webDavSync.restore(settings.value.webDavConfig, item)
        }
    }

    suspend fun restoreFromS3(item: S3BackupItem) {
        val config = settings.value.s3Config
        restoreWithSnapshot(SafetySnapshotSourceType.S3Restore) {
            val file = s3Sync.downloadBackupFile(config, item)
            try {
                webDavSync.restoreBackupFile(file, WebDavConfig(items = config.items))
            } finally {
                file.delete()
            }
        }
    }

    suspend fun deleteWebDavBackupFile(item: WebDavBackupItem) {
        webDavSync.deleteWebDavBackupFile(settings.value.webDavConfig, item)
        loadBackupFileItems()
    }

    suspend fun deleteS3BackupFile(item: S3BackupItem) {
        s3Sync.deleteBackupFile(settings.value.s3Config, item)
        loadS3BackupFileItems()
    }

    /** A backup zip of all the data, for a local export; the caller deletes it when copied. */
    suspend fun prepareLocalBackupFile(): File = webDavSync.prepareBackupFile(WebDavConfig())

    /** Notes a finished backup for the reminder. */
    fun recordBackup(target: String, size: Long) {
        updateSettings {
            it.copy(
                backupReminderConfig = it.backupReminderConfig.copy(
                    lastBackupTime = System.currentTimeMillis(),
                    lastBackupTarget = target,
                    lastBackupSize = size,
                )
            )
        }
    }

    /** Restores a local backup zip; returns the snapshot taken first, if any. */
    suspend fun restoreLocalBackup(file: File): SafetySnapshotItem? =
        restoreWithSnapshot(SafetySnapshotSourceType.LocalBackupImport) {
            webDavSync.restoreBackupFile(file, WebDavConfig())
        }

    fun loadSafetySnapshots() {
        viewModelScope.launch { safetySnapshots.value = safetySnapshotService.listSnapshots() }
    }

    fun updateSafetySnapshotSettings(
        enabled: Boolean = settings.value.safetySnapshotSettings.enabled,
        showCurrentBranchOnly: Boolean = settings.value.safetySnapshotSettings.showCurrentBranchOnly,
    ) {
        updateSettings {
            it.copy(
                safetySnapshotSettings = it.safetySnapshotSettings.copy(
                    enabled = enabled,
                    showCurrentBranchOnly = showCurrentBranchOnly,
                )
            )
        }
    }

    suspend fun previewSafetySnapshot(item: SafetySnapshotItem) {
        safetySnapshotPreview.value = safetySnapshotService.buildPreview(item.snapshotId)
    }

    fun clearSafetySnapshotPreview() {
        safetySnapshotPreview.value = null
        viewModelScope.launch { safetySnapshotService.clearPreview() }
    }

    /** Restores a snapshot, which then becomes the active one. */
    suspend fun restoreSafetySnapshot(item: SafetySnapshotItem) {
        restoreWithSnapshot(SafetySnapshotSourceType.SafetySnapshotRestore, restoredSnapshotId = item.snapshotId) {
            safetySnapshotService.restoreSnapshot(item.snapshotId)
        }
    }

    /** A copy of the snapshot's zip in the cache folder, for an export. */
    suspend fun exportSafetySnapshot(item: SafetySnapshotItem): File =
        safetySnapshotService.exportSnapshot(item.snapshotId)

    /**
     * Takes a protected snapshot when they are enabled (its parent the active snapshot), runs
     * [restore], then marks the restored snapshot, else the protected one, as active.
     */
    private suspend fun restoreWithSnapshot(
        sourceType: SafetySnapshotSourceType,
        restoredSnapshotId: String? = null,
        restore: suspend () -> Unit,
    ): SafetySnapshotItem? {
        restoring.value = true
        try {
            val current = settingsStore.settingsFlow.value
            val snapshot = if (current.safetySnapshotSettings.enabled) {
                safetySnapshotService.createProtectedSnapshot(sourceType, current.activeSafetySnapshotId)
            } else {
                null
            }
            restore()
            safetySnapshotService.setActiveSnapshot(restoredSnapshotId ?: snapshot?.snapshotId)
            restartRequired.value = true
            return snapshot
        } finally {
            restoring.value = false
            loadSafetySnapshots()
        }
    }
}
