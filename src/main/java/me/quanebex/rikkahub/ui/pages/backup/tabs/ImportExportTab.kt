/*
 * Builds the 导入导出 tab and the helpers its list content calls. An export builds a fresh backup zip
 * through BackupVM and copies it into a document the user creates. An import copies a picked
 * document into the cache and hands it to BackupVM to restore. Three states are shared between the
 * launchers and the rows: exporting (the export's busy flag), vm.restoring (set by the view model
 * during a restore) and protectedSnapshot (the snapshot taken before the last restore). The row
 * helpers take MutableState<*> and untyped launchers and cast them, so they expect the states and
 * launchers created in ImportExportTab.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotItem
import me.quanebex.rikkahub.ui.components.ui.CardGroup
import me.quanebex.rikkahub.ui.context.ToasterContextKt.LocalToaster
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.utils.toLocalDateTime

/**
 * The 导入导出 tab: export all data to a zip document, and restore from one (a safety snapshot of
 * the current data is taken first when enabled).
 */
@Composable
fun ImportExportTab(vm: BackupVM) {
    val context = LocalContext.current
    // The cast throws if the composition local holds anything other than a ToasterState.
    val toaster = LocalToaster.current as ToasterState
    val scope = rememberCoroutineScope()
    // Both states live only while this tab is composed. Switching tabs drops them together with
    // the coroutine scope above, which cancels an export that is still running.
    val exporting = remember { mutableStateOf(false) }
    val protectedSnapshot = remember { mutableStateOf<SafetySnapshotItem?>(null) }
    // A null uri means the user cancelled the document creator, so only a chosen document starts
    // the export.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) scope.launch { exportBackup(exporting, vm, context, uri, toaster) }
    }
    val zipFileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
        ImportExportUriCallback(0, context, protectedSnapshot, toaster, scope, vm),
    )
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = ImportExportTabContent(0, exportLauncher, zipFileLauncher, exporting, vm.restoring, protectedSnapshot),
    )
}

internal val exportSectionHeader: @Composable LazyItemScope.(Int) -> Unit = {
    SectionHeader("本地备份")
}

internal val restoreSectionHeader: @Composable LazyItemScope.(Int) -> Unit = {
    SectionHeader("恢复说明")
}

@Composable
private fun SectionHeader(text: String) {
    // Spans the full width with vertical padding only; the horizontal inset comes from the list's
    // 16 dp content padding.
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(vertical = 8.dp),
    )
}

/** The card of the export and restore rows. */
@Composable
internal fun exportImportItem(
    launcher: ManagedActivityResultLauncher<*, *>,
    zipFileLauncher: ManagedActivityResultLauncher<*, *>,
    exporting: MutableState<*>,
    restoring: MutableState<*>,
    pendingSafetySnapshotRestore: MutableState<*>,
) {
    // Builds the same content as the tab's list, with 1 in place of 0 as the first argument,
    // inside a card group.
    CardGroup(
        content = ImportExportTabContent(
            1, launcher, zipFileLauncher, exporting, restoring, pendingSafetySnapshotRestore,
        )
    )
}

/**
 * What a restore does, its progress, the safety snapshot it took ([pendingSafetySnapshotRestore])
 * and a second way to pick the backup file.
 */
@Composable
internal fun exportImportRow(
    zipFileLauncher: ManagedActivityResultLauncher<*, *>,
    restoring: MutableState<*>,
    pendingSafetySnapshotRestore: MutableState<*>,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = "恢复会替换当前的设置、会话和文件，完成后需重启应用。开启安全快照时，恢复前会先保存当前数据。",
                style = MaterialTheme.typography.bodySmall,
            )
            // The bar shows only while vm.restoring is true. The button below is disabled for the
            // same time, so a second restore cannot start on top of a running one.
            if (importExportTabIsOpen(restoring)) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            (pendingSafetySnapshotRestore.value as? SafetySnapshotItem)?.let { snapshot ->
                Text(
                    text = "恢复前的数据已保存为安全快照（${Instant.ofEpochMilli(snapshot.createdAt).toLocalDateTime()}）",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // exportLaunchPair clears the snapshot note before the picker opens, so the note from
            // an earlier restore disappears as soon as a new one is started.
            TextButton(
                onClick = { exportLaunchPair(zipFileLauncher, pendingSafetySnapshotRestore, 2) },
                enabled = !importExportTabIsOpen(restoring),
            ) {
                Text("选择备份文件")
            }
        }
    }
}

/** Opens the document creator for the export, with a file name of the current time. */
@Suppress("UNCHECKED_CAST")
internal fun exportLaunch(launcher: ManagedActivityResultLauncher<*, *>, classId: Int) {
    (launcher as ManagedActivityResultLauncher<String, *>)
        .launch("backup_${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))}.zip")
}

/** Forgets the last restore's snapshot and opens the document picker for a backup zip. */
@Suppress("UNCHECKED_CAST")
internal fun exportLaunchPair(launcher: ManagedActivityResultLauncher<*, *>, state: MutableState<*>, classId: Int) {
    (state as MutableState<SafetySnapshotItem?>).value = null
    (launcher as ManagedActivityResultLauncher<Array<String>, *>).launch(arrayOf("application/zip", "application/octet-stream"))
}

/** The texts of the export (27 headline, 24 supporting) and restore (25, 26) rows; [state] is their busy flag. */
@Composable
internal fun exportCard(state: MutableState<*>, classId: Int) {
    // Example: classId 24 with state.value true shows 正在导出…, while false or any non-Boolean value
    // shows the description. Every id other than 27, 24 and 25 falls to the restore description,
    // as 26 does.
    val busy = state.value == true
    when (classId) {
        27 -> Text("导出")
        24 -> Text(if (busy) "正在导出…" else "把设置、会话和文件导出为 zip 文件")
        25 -> Text("恢复")
        else -> Text(if (busy) "正在恢复…" else "从 zip 备份文件恢复设置、会话和文件")
    }
}

internal val exportItemTrailing: @Composable () -> Unit = {
    Icon(Icons.Default.Share, contentDescription = null)
}

internal val restoreItemTrailing: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = null)
}

/** Whether the flag [state] is set (a restore is running). */
internal fun importExportTabIsOpen(state: MutableState<*>): Boolean = state.value == true

/** Writes a backup of all data into the document [uri]. */
internal suspend fun exportBackup(
    exporting: MutableState<Boolean>,
    vm: BackupVM,
    context: Context,
    uri: Uri,
    toaster: ToasterState,
) {
    // Set before the work and reset after either outcome, because runCatching turns every
    // throwable into a failure result instead of letting it escape.
    exporting.value = true
    runCatching {
        // The zip is built only after the user has created the document, so a failure while
        // building it leaves that document empty.
        val file = vm.prepareLocalBackupFile()
        try {
            withContext(Dispatchers.IO) {
                // openOutputStream may return null; checkNotNull turns that into an
                // IllegalStateException that reaches onFailure. The copy runs on the IO
                // dispatcher.
                checkNotNull(context.contentResolver.openOutputStream(uri)).use { output ->
                    file.inputStream().use { it.copyTo(output) }
                }
            }
            // Recorded while the temporary file still exists, because File.length() returns 0 once
            // the file is gone.
            vm.recordBackup("本地文件", file.length())
        } finally {
            // The temporary zip is removed whether the copy succeeded or failed.
            file.delete()
        }
    }.onSuccess {
        toaster.show("导出完成", ToastType.Success)
    }.onFailure {
        // When the exception has no message, the toast reads 导出失败：null.
        toaster.show("导出失败：${it.message}", ToastType.Error)
    }
    exporting.value = false
}

/** Restores the backup zip of the document [uri]; [state] gets the safety snapshot taken first. */
internal suspend fun restoreBackup(
    state: MutableState<SafetySnapshotItem?>,
    vm: BackupVM,
    context: Context,
    uri: Uri,
    toaster: ToasterState,
) {
    // A fixed cache path, so each import overwrites the copy left by the previous one.
    val file = File(context.cacheDir, "restore.zip")
    runCatching {
        withContext(Dispatchers.IO) {
            checkNotNull(context.contentResolver.openInputStream(uri)).use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        }
        // Holds the returned snapshot, or null when safety snapshots are off, and that value
        // drives the note under the restore text. On failure the state keeps its value, which
        // exportLaunchPair cleared before the picker opened.
        state.value = vm.restoreLocalBackup(file)
    }.onSuccess {
        toaster.show("恢复完成", ToastType.Success)
    }.onFailure {
        toaster.show("恢复失败：${it.message}", ToastType.Error)
    }
    // Deleted after either outcome, outside runCatching; by this point restoreLocalBackup has
    // returned or thrown.
    file.delete()
}

/** Writes the archive of the safety snapshot [pending] into the document [uri] (its export). */
internal suspend fun restoreSafetySnapshotFile(
    vm: BackupVM,
    pending: SafetySnapshotItem,
    context: Context,
    uri: Uri,
    toaster: ToasterState,
) {
    runCatching {
        // The view model hands back a copy in the cache folder, so deleting it below leaves the
        // stored snapshot in place.
        val file = vm.exportSafetySnapshot(pending)
        try {
            withContext(Dispatchers.IO) {
                checkNotNull(context.contentResolver.openOutputStream(uri)).use { output ->
                    file.inputStream().use { it.copyTo(output) }
                }
            }
        } finally {
            file.delete()
        }
    }.onSuccess {
        toaster.show("快照已导出", ToastType.Success)
    }.onFailure {
        // Uses the same failure text as the full export, so the two failures cannot be told apart
        // from the toast.
        toaster.show("导出失败：${it.message}", ToastType.Error)
    }
}
