/*
 * Shows the safety-snapshot screen for BackupVM. The tab collects the VM's settings, snapshot list
 * and preview flows, turns the list into timeline entries through buildSafetySnapshotTimeline, and
 * renders each entry as a card whose buttons call the VM. While a preview payload is present, the
 * preview screen replaces the list, the restore dialog and back handling. Restore goes through
 * pendingRestore, which the confirm dialog reads. Export goes through pendingExport, which must
 * hold the snapshot before the document picker opens. Snapshots are loaded once when the tab
 * enters composition.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import java.time.Instant
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotItem
import me.quanebex.rikkahub.data.snapshot.SnapshotPreviewPayload
import me.quanebex.rikkahub.ui.components.ui.CardGroup
import me.quanebex.rikkahub.ui.context.ToasterContextKt.LocalToaster
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.utils.toLocalDateTime

/**
 * The 安全快照 tab: the switch, the all/current-branch filter and the timeline of snapshots, each
 * card with preview, restore (after a confirm) and export. A preview replaces the list until it
 * is left, which clears it.
 */
@Composable
fun SafetySnapshotsTab(vm: BackupVM) {
    val context = LocalContext.current
    // The cast assumes the provided toaster is a ToasterState; toasts from previews, restores and
    // the export callback all go through this one instance.
    val toaster = LocalToaster.current as ToasterState
    val scope = rememberCoroutineScope()
    val settings by vm.settings.collectAsState()
    val snapshots by vm.safetySnapshots.collectAsState()
    val preview by vm.safetySnapshotPreview.collectAsState()
    // Holds the snapshot waiting for restore confirmation; a non-null value makes the dialog at
    // the end of the tab appear, and every dialog button sets it back to null.
    val pendingRestore = remember { mutableStateOf<SafetySnapshotItem?>(null) }
    // A card's export button sets this just before the picker opens, and the export callback is
    // given this state, so the order of those two steps matters.
    val pendingExport = remember { mutableStateOf<SafetySnapshotItem?>(null) }
    // CreateDocument offers the snapshot's fileName as the suggested document name and hands the
    // chosen Uri, or null if the user cancels, to ImportExportUriCallback.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip"),
        ImportExportUriCallback(1, context, pendingExport, toaster, scope, vm),
    )
    // Keyed on Unit, so it runs once per entry into composition; because it sits above the preview
    // return, opening and closing a preview does not reload the list.
    LaunchedEffect(Unit) { vm.loadSafetySnapshots() }

    // Copied to a local val so the delegated state can be smart-cast to non-null below.
    val payload = preview
    if (payload != null) {
        // Registered only while a preview is shown, so system back closes the preview instead of
        // leaving the screen.
        BackHandler { vm.clearSafetySnapshotPreview() }
        SafetySnapshotPreview(payload, onClose = { vm.clearSafetySnapshotPreview() })
        // Returning here skips the list and the restore dialog entirely while previewing; a
        // pending restore shows again once the preview is cleared.
        return
    }

    val snapshotSettings = settings.safetySnapshotSettings
    // Rebuilt on every recomposition from the current list, the active id and the filter switch; a
    // worked case is at buildSafetySnapshotTimeline.
    val timeline = buildSafetySnapshotTimeline(snapshots, settings.activeSafetySnapshotId, snapshotSettings.showCurrentBranchOnly)
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            CardGroup(title = { Text("安全快照") }) {
                // The toggle's integer is the wanted new state: a row click while enabled passes
                // 0, and switching off also passes 0; while disabled both routes pass 1.
                item(
                    onClick = SafetySnapshotSettingsToggle(vm, if (snapshotSettings.enabled) 0 else 1),
                    headlineContent = { Text("自动创建安全快照") },
                    supportingContent = { Text("恢复或导入前，先保存当前数据") },
                    trailingContent = {
                        Switch(
                            checked = snapshotSettings.enabled,
                            onCheckedChange = { SafetySnapshotSettingsToggle(vm, if (it) 1 else 0).invoke() },
                        )
                    },
                )
            }
        }
        item {
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                // The two buttons are the exclusive values of showCurrentBranchOnly;
                // itemShape(index, 2) gives the first and second positions their outer shapes.
                SegmentedButton(
                    selected = !snapshotSettings.showCurrentBranchOnly,
                    onClick = { vm.updateSafetySnapshotSettings(showCurrentBranchOnly = false) },
                    shape = SegmentedButtonDefaults.itemShape(0, 2),
                ) { Text("全部分支") }
                SegmentedButton(
                    selected = snapshotSettings.showCurrentBranchOnly,
                    onClick = { vm.updateSafetySnapshotSettings(showCurrentBranchOnly = true) },
                    shape = SegmentedButtonDefaults.itemShape(1, 2),
                ) { Text("当前分支") }
            }
        }
        // This happens only when the service lists no snapshots: the current-branch filter always
        // keeps at least the active snapshot, since its branch is taken from that snapshot.
        if (timeline.isEmpty()) {
            item { Text("暂无安全快照", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Keys are snapshot ids, which LazyColumn requires to be unique; cards keep their identity
        // when the list changes order.
        items(timeline, key = { it.item.snapshotId }) { timelineItem ->
            Card(Modifier.fillMaxWidth()) {
                SafetySnapshotTimelineCardContent(
                    timelineItem,
                    firstAction = {
                        scope.launch {
                            // Only failure is reported here; the preview appears only if the VM's
                            // preview flow becomes non-null.
                            runCatching { vm.previewSafetySnapshot(timelineItem.item) }
                                .onFailure { toaster.show("预览失败：${it.message}", ToastType.Error) }
                        }
                    },
                    secondAction = SafetySnapshotRestoreAction(timelineItem, pendingRestore, 0),
                    thirdAction = {
                        pendingExport.value = timelineItem.item
                        exportLauncher.launch(timelineItem.item.fileName)
                    },
                    fourthAction = SafetySnapshotRestoreAction(timelineItem, pendingRestore, 1),
                )
            }
        }
    }

    // The snapshot is captured by let, so the confirm button restores the one shown even though it
    // clears pendingRestore first; clearing first closes the dialog before the restore runs.
    pendingRestore.value?.let { item ->
        AlertDialog(
            onDismissRequest = { pendingRestore.value = null },
            title = { Text("恢复安全快照") },
            text = { Text("将用 ${Instant.ofEpochMilli(item.createdAt).toLocalDateTime()} 的快照替换当前的设置、会话和文件，完成后需重启应用。") },
            confirmButton = {
                TextButton(onClick = {
                    pendingRestore.value = null
                    scope.launch {
                        // Runs in the screen's scope; the dialog text asks for a restart
                        // afterwards, and nothing here restarts the app.
                        runCatching { vm.restoreSafetySnapshot(item) }
                            .onSuccess { toaster.show("恢复完成", ToastType.Success) }
                            .onFailure { toaster.show("恢复失败：${it.message}", ToastType.Error) }
                    }
                }) { Text("确认恢复") }
            },
            dismissButton = { TextButton(onClick = { pendingRestore.value = null }) { Text("取消") } },
        )
    }
}

/**
 * The timeline's cards: [items] as the service lists them, each with its parent, whether it is
 * [activeId], opens a branch, or lost its parent; only the active snapshot's branch when
 * [currentBranchOnly] (all when none is active).
 */
internal fun buildSafetySnapshotTimeline(
    items: List<SafetySnapshotItem>,
    activeId: String?,
    currentBranchOnly: Boolean,
): List<SafetySnapshotTimelineItem> {
    // associateBy keeps the last item for a repeated snapshotId. Parents are looked up in this
    // full map, so a parent hidden by the branch filter still counts as present.
    val byId = items.associateBy { it.snapshotId }
    // Null when no id is active or the active id is not in the list; the filter below then keeps
    // every item.
    val activeBranch = activeId?.let(byId::get)?.branchId
    return items
        .filter { !currentBranchOnly || activeBranch == null || it.branchId == activeBranch }
        .map { item ->
            val parent = item.parentSnapshotId?.let(byId::get)
            // Example: A (branch b1), B (parent A, b1), C (parent A, b2), D (parent X, not listed,
            // b1), with C active and current-branch-only on. Only C stays, with parent A and
            // isBranchStart true because b1 differs from b2. With the filter off, B is not a
            // branch start and D has parentMissing true.
            SafetySnapshotTimelineItem(
                item = item,
                parent = parent,
                isActive = item.snapshotId == activeId,
                isBranchStart = parent != null && parent.branchId != item.branchId,
                parentMissing = item.parentSnapshotId != null && parent == null,
            )
        }
}

/**
 * A card's actions: 预览, 恢复 and 导出, the ones a service call backs. [fourthAction] (the same
 * pending restore as [secondAction]) has no slot of its own.
 */
@Composable
fun SafetySnapshotTimelineActions(
    firstAction: () -> Unit,
    secondAction: () -> Unit,
    thirdAction: () -> Unit,
    fourthAction: () -> Unit,
) {
    TextButton(onClick = firstAction) { Text("预览") }
    TextButton(onClick = secondAction) { Text("恢复") }
    TextButton(onClick = thirdAction) { Text("导出") }
}

/** The snapshot's own counts, under 快照摘要. */
@Composable
fun PreviewSummaryCard(payload: SnapshotPreviewPayload) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("快照摘要", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleSmall)
            // These counts come from the snapshot's own summary, not from counting the preview
            // lists below.
            val summary = payload.snapshot.summary
            Text("会话 ${summary.conversationCount}")
            Text("角色卡 ${summary.characterCardCount}")
            Text("世界书 ${summary.lorebookCount}")
            Text("文件 ${summary.fileCount}")
        }
    }
}

/** What a snapshot holds: its summary, its settings, and its conversations, cards and lorebooks. */
@Composable
private fun SafetySnapshotPreview(payload: SnapshotPreviewPayload, onClose: () -> Unit) {
    // The close button is the first list item, so it scrolls away with the content; the tab's
    // BackHandler also closes the preview.
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            TextButton(onClick = onClose) { Text("关闭预览") }
        }
        item { PreviewSummaryCard(payload) }
        item {
            CardGroup(title = { Text("设置") }) {
                // Each settings row reads payload.settingsSummary, so these counts describe the
                // snapshot's settings as carried in the payload.
                item(headlineContent = { Text("当前助手：${payload.settingsSummary.currentAssistantName}") })
                item(headlineContent = { Text("助手数量：${payload.settingsSummary.assistantCount}") })
                item(headlineContent = { Text("提供商数量：${payload.settingsSummary.providerCount}") })
                item(headlineContent = { Text("世界书数量：${payload.settingsSummary.lorebookCount}") })
                item(headlineContent = { Text("快捷消息数量：${payload.settingsSummary.quickMessageCount}") })
            }
        }
        // Each conversation row joins message count, card count and last update time, converted
        // from epoch milliseconds to local date-time.
        previewSection("会话", payload.conversations, "没有会话") { conversation ->
            ListItem(
                headlineContent = { Text(conversation.title) },
                supportingContent = {
                    Text(
                        "${conversation.messageCount} 条消息 · 角色卡 ${conversation.characterCardCount} · " +
                            Instant.ofEpochMilli(conversation.updateAt).toLocalDateTime()
                    )
                },
            )
        }
        previewSection("角色卡", payload.characterCards, "没有角色卡") { card ->
            ListItem(headlineContent = { Text(card.card.name) }, supportingContent = { Text(card.conversationTitle) })
        }
        previewSection("世界书", payload.lorebooks, "没有世界书") { lorebook ->
            ListItem(headlineContent = { Text(lorebook.name) })
        }
    }
}

/** A titled list of the preview; [empty] stands in for an empty one. */
private fun <T> LazyListScope.previewSection(
    title: String,
    items: List<T>,
    empty: String,
    row: @Composable (T) -> Unit,
) {
    // Each section adds one title item plus either one placeholder item or one item per element,
    // so an empty list still shows its heading.
    item { Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp)) }
    if (items.isEmpty()) {
        item { Text(empty, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    } else {
        // Rows have no keys, so the list identifies them by position.
        items(items) { row(it) }
    }
}
