/*
 * Shows and edits BackupReminderConfig. The tab changes the switch and the interval through
 * BackupVM.updateSettings and shows the last backup that the other tabs recorded with
 * recordBackup. The banner reads the same config to decide whether the backup page warns about an
 * old backup. Both read the config from the settings that the caller collects, so an edit appears
 * once the settings flow emits the new value.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.util.concurrent.TimeUnit
import me.quanebex.rikkahub.data.datastore.BackupReminderConfig
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.ai.countText
import me.quanebex.rikkahub.ui.components.ui.CardGroup
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.utils.fileSizeToString
import me.quanebex.rikkahub.utils.toLocalDateTime

/** The 提醒 tab: the reminder's switch, its interval in days, and the last backup. */
@Composable
fun ReminderTab(vm: BackupVM) {
    val settings by vm.settings.collectAsState()
    val config = settings.backupReminderConfig
    // Builds the new reminder config from the settings value passed into the update, not from the
    // config read during this composition, so quick successive taps each start from the latest
    // stored value.
    fun update(function: (BackupReminderConfig) -> BackupReminderConfig) =
        vm.updateSettings { it.copy(backupReminderConfig = function(it.backupReminderConfig)) }
    Column(Modifier.padding(16.dp)) {
        CardGroup(title = { Text("备份提醒") }) {
            // Tapping the row flips the stored flag, while the switch writes the value it reports;
            // both end with the same result.
            item(
                onClick = { update { it.copy(enabled = !it.enabled) } },
                headlineContent = { Text("开启备份提醒") },
                supportingContent = { Text("上次备份超过提醒间隔时，在本页顶部提醒") },
                trailingContent = { Switch(checked = config.enabled, onCheckedChange = { on -> update { it.copy(enabled = on) } }) },
            )
            item(
                headlineContent = { Text("提醒间隔") },
                supportingContent = countText(config.intervalDays, 3),
                trailingContent = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The decrement is floored at 1 and the button is disabled at 1, so this
                        // control never sets an interval below one day. The increase has no upper
                        // bound.
                        IconButton(
                            onClick = { update { it.copy(intervalDays = (it.intervalDays - 1).coerceAtLeast(1)) } },
                            enabled = config.intervalDays > 1,
                        ) { Text("−") }
                        IconButton(onClick = { update { it.copy(intervalDays = it.intervalDays + 1) } }) {
                            Icon(Icons.Default.Add, contentDescription = "增加天数")
                        }
                    }
                },
            )
            item(
                headlineContent = { Text("上次备份") },
                supportingContent = {
                    Text(
                        if (config.lastBackupTime == 0L) {
                            "从未备份"
                        } else {
                            "${Instant.ofEpochMilli(config.lastBackupTime).toLocalDateTime()} · ${config.lastBackupTarget} · " +
                                config.lastBackupSize.fileSizeToString()
                        }
                    )
                },
            )
        }
    }
}

/**
 * The banner shown while the reminder is on and the last backup is older than its interval,
 * unless it was closed less than an interval ago.
 */
@Composable
fun BackupReminderBanner(config: BackupReminderConfig, onDismiss: () -> Unit) {
    // Example: intervalDays 7 gives 604,800,000 ms.
    val interval = TimeUnit.DAYS.toMillis(config.intervalDays.toLong())
    val now = System.currentTimeMillis()
    // Example: with the reminder on, a 7-day interval, the last backup 10 days ago and the banner
    // closed 3 days ago, it stays hidden because now minus dismissedAt is within the interval; it
    // appears 4 days later. When lastBackupTime and dismissedAt are both 0, both differences equal
    // the current epoch time, so the banner shows as soon as the reminder is turned on.
    if (!config.enabled || now - config.lastBackupTime <= interval || now - config.dismissedAt <= interval) return
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
    ) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("该备份了", style = MaterialTheme.typography.titleSmall)
                Text(
                    if (config.lastBackupTime == 0L) "还没有备份过数据" else "距上次备份已超过 ${config.intervalDays} 天",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // onDismiss is the page's handler that stores dismissedAt; the banner keeps no state
            // of its own.
            IconButton(onClick = onDismiss) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = stringResource(R.string.backup_page_reminder_dismiss),
                    modifier = Modifier.size(16.dp),
                )
            }
        }
    }
}
