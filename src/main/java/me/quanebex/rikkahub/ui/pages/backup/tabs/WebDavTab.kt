/*
 * Edits the WebDAV part of the backup settings and offers its actions. Each field writes straight
 * back through updateSettings, and the status card reads the saved URL and path to show where
 * backups go.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.ui.pages.backup.BackupVM

/** The WebDAV tab: the server's settings, then test, the backup list and 立即备份. */
@Composable
fun WebDavTab(vm: BackupVM) {
    val settings by vm.settings.collectAsState()
    val config = settings.webDavConfig
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The subtitle drops trailing slashes from the URL and edge slashes from the path: "dav/"
        // with "/backup/" gives "dav/backup", and a blank path leaves a trailing slash.
        BackupStatusCard(
            title = "WebDAV",
            subtitle = if (config.url.isBlank()) "未设置" else config.url.trimEnd('/') + "/" + config.path.trim('/'),
            message = lastBackupMessage(settings.backupReminderConfig, "WebDAV"),
        )
        // Each change copies only its own field into webDavConfig, so other settings changed in
        // between are kept.
        ConfigField("服务器地址", config.url) { value -> vm.updateSettings { it.copy(webDavConfig = it.webDavConfig.copy(url = value)) } }
        ConfigField("用户名", config.username) { value ->
            vm.updateSettings { it.copy(webDavConfig = it.webDavConfig.copy(username = value)) }
        }
        ConfigField("密码", config.password, secret = true) { value ->
            vm.updateSettings { it.copy(webDavConfig = it.webDavConfig.copy(password = value)) }
        }
        ConfigField("路径", config.path) { value -> vm.updateSettings { it.copy(webDavConfig = it.webDavConfig.copy(path = value)) } }
        BackupItemsChips(config.items) { items -> vm.updateSettings { it.copy(webDavConfig = it.webDavConfig.copy(items = items)) } }
        // In the shared test and backup jobs, variant 1 picks the WebDAV calls instead of the S3
        // ones.
        BackupActions(vm, variant = 1)
    }
}
