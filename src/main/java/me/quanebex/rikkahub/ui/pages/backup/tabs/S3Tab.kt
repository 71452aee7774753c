/*
 * Builds the S3 tab and the parts it shares with the WebDAV tab: the status card, config fields,
 * backup-item chips, and the action row with its sheet listing the backups. Each field edit goes
 * straight to BackupVM.updateSettings, so the bucket config is saved as it is typed, with no save
 * step. BackupActions keeps three states: whether the list sheet is open, whether a backup is
 * running, and the index of the row being restored (-1 for none). It passes the first and last to
 * the sheet. The variant argument, 0 for S3 and 1 for WebDAV, picks which of the view model's
 * listings the sheet shows.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.datastore.BackupReminderConfig
import me.quanebex.rikkahub.data.datastore.WebDavConfig
import me.quanebex.rikkahub.data.sync.S3BackupItem
import me.quanebex.rikkahub.data.sync.webdav.WebDavBackupItem
import me.quanebex.rikkahub.ui.context.ToasterContextKt.LocalToaster
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.utils.fileSizeToString
import me.quanebex.rikkahub.utils.toLocalDateTime

/** The S3 tab: the bucket's settings, then test, the backup list and 立即备份. */
@Composable
fun S3Tab(vm: BackupVM) {
    val settings by vm.settings.collectAsState()
    val config = settings.s3Config
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        BackupStatusCard(
            title = "S3",
            subtitle = if (config.endpoint.isBlank()) "未设置" else "${config.endpoint.trimEnd('/')}/${config.bucket}",
            message = lastBackupMessage(settings.backupReminderConfig, "S3"),
        )
        // Each keystroke writes the new value through updateSettings, and the field shows it again
        // once the settings flow emits.
        ConfigField("Endpoint", config.endpoint) { value -> vm.updateSettings { it.copy(s3Config = it.s3Config.copy(endpoint = value)) } }
        ConfigField("区域", config.region) { value -> vm.updateSettings { it.copy(s3Config = it.s3Config.copy(region = value)) } }
        ConfigField("存储桶", config.bucket) { value -> vm.updateSettings { it.copy(s3Config = it.s3Config.copy(bucket = value)) } }
        ConfigField("Access Key ID", config.accessKeyId) { value ->
            vm.updateSettings { it.copy(s3Config = it.s3Config.copy(accessKeyId = value)) }
        }
        // Only the display is masked; the stored value is the plain text that was typed.
        ConfigField("Secret Access Key", config.secretAccessKey, secret = true) { value ->
            vm.updateSettings { it.copy(s3Config = it.s3Config.copy(secretAccessKey = value)) }
        }
        // The chips edit s3Config.items, the same list backupToS3 and restoreFromS3 pass on as the
        // backup's items.
        BackupItemsChips(config.items) { items -> vm.updateSettings { it.copy(s3Config = it.s3Config.copy(items = items)) } }
        // Variant 0 makes the action row and its sheet work on the S3 listing.
        BackupActions(vm, variant = 0)
    }
}

/** A target's card: its name, where it points, and its last backup. */
@Composable
internal fun BackupStatusCard(title: String, subtitle: String, message: String) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(message, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The last backup if it went to [target], as the reminder recorded it. */
internal fun lastBackupMessage(config: BackupReminderConfig, target: String): String =
    if (config.lastBackupTarget == target && config.lastBackupTime > 0) {
        "上次备份：${Instant.ofEpochMilli(config.lastBackupTime).toLocalDateTime()} · ${config.lastBackupSize.fileSizeToString()}"
    } else {
        "尚未备份到这里"
    }

/** A text field of a backup target's settings. */
@Composable
internal fun ConfigField(label: String, value: String, secret: Boolean = false, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** What a backup holds besides the settings: the database and the files, each a chip. */
@Composable
internal fun BackupItemsChips(items: List<WebDavConfig.BackupItem>, onChange: (List<WebDavConfig.BackupItem>) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A tap on a selected chip sends the list without that item, and a tap on an unselected
        // chip sends the list with it appended; for example, [DATABASE] plus a tap on DATABASE
        // gives an empty list. Every entry other than DATABASE is labelled 文件.
        WebDavConfig.BackupItem.entries.forEach { item ->
            FilterChip(
                selected = item in items,
                onClick = { onChange(if (item in items) items - item else items + item) },
                label = { Text(if (item == WebDavConfig.BackupItem.DATABASE) "会话数据" else "文件") },
            )
        }
    }
}

/**
 * The action row of the S3 (variant 0) and WebDAV (variant 1) tabs: 测试连接, 恢复 (the backup
 * list) and 立即备份, off while a backup runs; and the list's sheet once loaded.
 */
@Composable
internal fun BackupActions(vm: BackupVM, variant: Int) {
    val context = LocalContext.current
    val toaster = LocalToaster.current as ToasterState
    val scope = rememberCoroutineScope()
    // True while the list sheet is shown; the sheet sets it back to false when dismissed and after
    // a restore ends.
    val loadedState = remember { mutableStateOf(false) }
    val runningState = remember { mutableStateOf(false) }
    // -1 means no restore is running; any other value is the list index of the row being restored.
    val restoringIndex = remember { mutableIntStateOf(-1) }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each click handler receives variant together with the scope, view model and toaster it
        // uses, so one row serves both tabs.
        OutlinedButton(onClick = S3TabKtExternalSyntheticLambda13(scope, vm, toaster, context, variant)) {
            Text("测试连接")
        }
        OutlinedButton(onClick = S3TabKtExternalSyntheticLambda14(vm, loadedState, variant)) {
            Text("恢复")
        }
        // While runningState is true, the button is disabled and a small spinner appears before
        // its label.
        Button(
            onClick = S3TabKtExternalSyntheticLambda15(variant, context, runningState, toaster, scope, vm),
            enabled = !runningState.value,
        ) {
            if (runningState.value) CircularProgressIndicator(Modifier.padding(end = 8.dp).size(16.dp), strokeWidth = 2.dp)
            Text("立即备份")
        }
    }
    // The sheet is composed only while the flag is set, so dismissing it removes it from the
    // composition.
    if (loadedState.value) {
        BackupFileListSheet(scope, vm, toaster, context, loadedState, restoringIndex, variant)
    }
}

/** The sheet listing a target's backups, each with 恢复 and 删除. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BackupFileListSheet(
    scope: CoroutineScope,
    vm: BackupVM,
    toaster: ToasterState,
    context: Context,
    flagState: MutableState<Boolean>,
    otherState: MutableState<Int>,
    variant: Int,
) {
    // Both listings are collected whatever the variant; only the one variant picks is shown, S3
    // for 0 and WebDAV for any other value.
    val webDavItems by vm.webDavBackupItems.collectAsState()
    val s3Items by vm.s3BackupItems.collectAsState()
    val result = if (variant == 0) s3Items else webDavItems
    // Closing the sheet only clears the shown flag. A restore already launched on scope keeps
    // running.
    val onDone = { flagState.value = false }
    ModalBottomSheet(onDismissRequest = onDone) {
        Text("备份文件", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp))
        // The checks run in order: null means still loading, then failure, then empty, then the
        // list. Because failure is handled above, getOrThrow returns a list in the later branches.
        when {
            result == null -> CircularProgressIndicator(Modifier.padding(16.dp))
            result.isFailure -> Text("加载失败：${result.exceptionOrNull()?.message}", Modifier.padding(16.dp))
            result.getOrThrow().isEmpty() -> Text("暂无备份", Modifier.padding(16.dp))
            else -> LazyColumn {
                itemsIndexed(result.getOrThrow()) { index, item ->
                    val (name, size, time) = when (item) {
                        is S3BackupItem -> Triple(item.displayName, item.size, item.lastModified)
                        is WebDavBackupItem -> Triple(item.displayName, item.size, item.lastModified)
                        else -> return@itemsIndexed
                    }
                    BackupFileRow(
                        name = name,
                        size = size,
                        time = time,
                        busy = otherState.value >= 0,
                        restoring = otherState.value == index,
                        onRestore = {
                            otherState.value = index
                            scope.launch {
                                runCatching {
                                    when (item) {
                                        is S3BackupItem -> vm.restoreFromS3(item)
                                        is WebDavBackupItem -> vm.restoreFromWebDav(item)
                                    }
                                }.onSuccess {
                                    toaster.show("恢复完成", ToastType.Success)
                                }.onFailure {
                                    toaster.show("恢复失败：${it.message}", ToastType.Error)
                                }
                                // Reset and the sheet closed after either outcome. After a
                                // success, the view model's restart flag makes BackupPage show its
                                // restart dialog.
                                otherState.value = -1
                                onDone()
                            }
                        },
                        onDelete = {
                            scope.launch {
                                // The delete methods reload the listing themselves. The reload
                                // first sets it to null, so the sheet shows the spinner until the
                                // new list arrives.
                                runCatching {
                                    when (item) {
                                        is S3BackupItem -> vm.deleteS3BackupFile(item)
                                        is WebDavBackupItem -> vm.deleteWebDavBackupFile(item)
                                    }
                                }.onFailure { toaster.show("删除失败：${it.message}", ToastType.Error) }
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun BackupFileRow(
    name: String,
    size: Long,
    time: Instant,
    busy: Boolean,
    restoring: Boolean,
    onRestore: () -> Unit,
    onDelete: () -> Unit,
) {
    ListItem(
        headlineContent = { Text(name) },
        supportingContent = { Text("${size.fileSizeToString()} · ${time.toLocalDateTime()}") },
        trailingContent = {
            Row {
                // Shown beside the buttons only for the row whose restore is running.
                if (restoring) CircularProgressIndicator()
                TextButton(onClick = onRestore, enabled = !busy) { Text("恢复") }
                TextButton(onClick = onDelete, enabled = !busy) { Text("删除") }
            }
        },
    )
}
