package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.pm.R

/*
 * The setting pages' dialogs that SkillsPageLambda43 names, each as the two-argument dialog its
 * call gives: [onDismiss] closes it, the confirm button hands the typed text to the second
 * argument. Their pages (MCP, providers, themes) are not built here.
 */

/** The setting pages' dialog confirm text (SkillsPageLambda41 branch 2). */
val `_lambda$_1982186853`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm)) }

/** Imports MCP servers from their JSON configuration. */
@Composable
fun McpImportModal(onDismiss: () -> Unit, onImport: (String) -> Unit) =
    TextDialog("导入 MCP 服务器", "JSON 配置", onDismiss, onImport)

/** Adds a provider by its API address. */
@Composable
fun AddProviderDialog(onDismiss: () -> Unit, onAdd: (String) -> Unit) =
    TextDialog("添加提供商", "API 地址", onDismiss, onAdd)

/** Imports a theme from its JSON. */
@Composable
fun ImportThemeDialog(onDismiss: () -> Unit, onImport: (String) -> Unit) =
    TextDialog("导入主题", "主题 JSON", onDismiss, onImport)

@Composable
private fun TextDialog(title: String, label: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text(label) },
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(text) }, enabled = text.isNotBlank()) { Text(stringResource(R.string.confirm)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
