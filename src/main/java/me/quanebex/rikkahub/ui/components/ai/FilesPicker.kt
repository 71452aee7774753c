package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * The content of the chat input's + sheet (called by [ChatInputFilesPickerContent]): the pickers
 * for images, code files, documents and videos, the character-card entries, and the status of the
 * last card update with a button that dismisses it.
 *
 * 选择角色卡 runs [onNext] (the select dialog, with no file or name left from an earlier import);
 * 导入角色卡 opens the import dialog through [onImportNewCharacterCard]. Both dialogs are hosted by
 * the sheet's caller, which holds the chosen file and name ([showSelectCharacterCardDialog] and
 * [showImportCharacterCardDialog] say whether they are open). The MCP servers ([mcpManager] and
 * its callbacks) and the assistant's memory model come with their own work.
 */
@Composable
fun FilesPicker(
    conversation: Conversation,
    assistant: Assistant?,
    state: ChatInputState,
    mcpManager: McpManager,
    onAddMcpServerPreset: (String, List<String?>, List<String>) -> Unit,
    onOpenMcpServerOAuthUrl: (String) -> Unit,
    onCompleteMcpServerOAuth: (String) -> Unit,
    onCancelMcpServerOAuth: () -> Unit,
    onUpdateAssistantMemoryAnalysisModel: (Uuid, Uuid) -> Unit,
    updateStatus: CharacterCardUpdateStatus?,
    showSelectCharacterCardDialog: Boolean,
    onSelectCharacterCard: (Boolean) -> Unit,
    showImportCharacterCardDialog: Boolean,
    onImportNewCharacterCard: (Boolean) -> Unit,
    onNext: () -> Unit,
    onDismissUpdateStatus: () -> Unit,
    onPickImage: () -> Unit,
    onPickCodeFile: () -> Unit,
    onPickDocument: () -> Unit,
    onPickVideo: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            PickerButton("图片", onPickImage, Modifier.weight(1f))
            PickerButton("文件", onPickCodeFile, Modifier.weight(1f))
            PickerButton("文档", onPickDocument, Modifier.weight(1f))
            PickerButton("视频", onPickVideo, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            PickerButton("选择角色卡", onNext, Modifier.weight(1f))
            PickerButton(
                "导入角色卡",
                {
                    onSelectCharacterCard(false)
                    onImportNewCharacterCard(true)
                },
                Modifier.weight(1f),
            )
        }
        val statusText = when (updateStatus) {
            null, CharacterCardUpdateStatus.Idle -> null
            CharacterCardUpdateStatus.Updating -> "角色卡正在更新…"
            CharacterCardUpdateStatus.Skipped -> "角色卡没有变化"
            CharacterCardUpdateStatus.Failed -> "角色卡更新失败"
            CharacterCardUpdateStatus.Timeout -> "角色卡更新超时"
            is CharacterCardUpdateStatus.Updated ->
                "角色卡已更新：更新 ${updateStatus.updatedCards.size} 张，新增 ${updateStatus.newCards.size} 张"
        }
        if (statusText != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = statusText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onDismissUpdateStatus) { Text("关闭") }
            }
        }
    }
}

@Composable
private fun PickerButton(text: String, onClick: () -> Unit, modifier: Modifier) {
    OutlinedButton(onClick = onClick, modifier = modifier, contentPadding = PaddingValues(horizontal = 4.dp)) {
        Text(text, maxLines = 1)
    }
}
