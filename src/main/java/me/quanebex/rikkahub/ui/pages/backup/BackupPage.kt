/*
 * Shows the backup screen. It collects the view model's settings and restart flag, draws the
 * reminder banner, and shows a tab row whose selected index decides which tab composable gets the
 * shared BackupVM. Once a restore has set the restart flag, it adds a dialog that cannot be
 * dismissed. The selected tab is kept with rememberSaveable. The restart path relaunches the
 * launcher activity and ends the process, because the view model leaves the database closed until
 * the app starts again.
 */
package me.quanebex.rikkahub.ui.pages.backup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Process
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.pages.backup.tabs.BackupReminderBanner
import me.quanebex.rikkahub.ui.pages.backup.tabs.ImportExportTab
import me.quanebex.rikkahub.ui.pages.backup.tabs.ReminderTab
import me.quanebex.rikkahub.ui.pages.backup.tabs.S3Tab
import me.quanebex.rikkahub.ui.pages.backup.tabs.SafetySnapshotsTab
import me.quanebex.rikkahub.ui.pages.backup.tabs.WebDavTab
import me.quanebex.rikkahub.ui.theme.CustomColors
import org.koin.compose.viewmodel.koinViewModel

/**
 * The order of these titles must match the when branches below: indices 0 to 3 map to WebDAV, S3,
 * 导入导出 and 安全快照, and index 4 (提醒) falls to the else branch.
 */
private val TABS = listOf("WebDAV", "S3", "导入导出", "安全快照", "提醒")

/**
 * The backup page of [me.quanebex.rikkahub.Screen.Backup]: the reminder banner over the tabs
 * WebDAV, S3, 导入导出, 安全快照 and 提醒; after a restore, the notice to restart the app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackupPage(vm: BackupVM = koinViewModel()) {
    val settings by vm.settings.collectAsState()
    val restartRequired by vm.restartRequired.collectAsState()
    // Survives configuration changes and saved-state restoration, and starts on index 0, the
    // WebDAV tab.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.setting_page_backup)) },
                navigationIcon = { BackButton() },
                colors = CustomColors.topBarColors,
            )
        },
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding).fillMaxSize()) {
            // Closing the banner stores the current time as dismissedAt. BackupReminderBanner then
            // hides it for one reminder interval counted from that moment.
            BackupReminderBanner(settings.backupReminderConfig) {
                vm.updateSettings {
                    it.copy(backupReminderConfig = it.backupReminderConfig.copy(dismissedAt = System.currentTimeMillis()))
                }
            }
            PrimaryTabRow(selectedTabIndex = tab) {
                TABS.forEachIndexed { index, title ->
                    Tab(selected = tab == index, onClick = { tab = index }, text = { Text(title) })
                }
            }
            // Every index other than 0 to 3 shows the reminder tab, so a title added to TABS also
            // needs its own branch here.
            when (tab) {
                0 -> WebDavTab(vm)
                1 -> S3Tab(vm)
                2 -> ImportExportTab(vm)
                3 -> SafetySnapshotsTab(vm)
                else -> ReminderTab(vm)
            }
        }
    }
    if (restartRequired) {
        val context = LocalContext.current
        // onDismissRequest does nothing, so back presses and taps outside leave the dialog open.
        // The restart button is the only way out.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("恢复完成") },
            text = { Text("数据已恢复，重启应用后生效。") },
            confirmButton = { TextButton(onClick = { restartApp(context) }) { Text("重启应用") } },
        )
    }
}

/** Starts the app anew: its launcher activity in a new task, then this process ends. */
private fun restartApp(context: Context) {
    // If the package has no launch intent, nothing is started, but the task is still finished and
    // the process still killed below.
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { intent ->
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
    (context as? Activity)?.finishAffinity()
    // Ends this process so that no pre-restore state held in memory outlives the restore. The
    // launch intent sent above is what brings the app back.
    Process.killProcess(Process.myPid())
}
