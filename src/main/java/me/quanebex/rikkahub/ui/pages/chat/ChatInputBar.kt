package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * The chat input: the model picker above a text field with a send button. While a message is being edited, a row above
 * the field says so and can cancel the edit. The 扩展 button runs [onOpenExtensions] (the quick-config sheet).
 *
 * The + button (添加) shows [filesSheet], given the call that closes it; the files it attaches stand above the field,
 * each with a remove button. While a reply runs ([loading]) the send button becomes 停止 ([onStop]). Below the field,
 * 生成建议 runs [onGenerateSuggestion] and 仅发送 [onQuickSend] (the message without a reply).
 */
@Composable
fun ChatInputBar(
    state: ChatInputState,
    onSend: () -> Unit,
    modelPicker: @Composable () -> Unit,
    onOpenExtensions: () -> Unit,
    loading: Boolean,
    onStop: () -> Unit,
    onQuickSend: () -> Unit,
    onGenerateSuggestion: () -> Unit,
    filesSheet: @Composable (onDismiss: () -> Unit) -> Unit,
) {
    var showFiles by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        if (state.editingMessage != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.chat_input_editing),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = { state.clearInput() }) {
                    Text(stringResource(R.string.chat_input_cancel_edit))
                }
            }
        }
        modelPicker()
        if (state.attachments.isNotEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                state.attachments.forEach { part ->
                    InputChip(
                        selected = false,
                        onClick = { state.attachments.remove(part) },
                        label = { Text(attachmentLabel(part), maxLines = 1) },
                        trailingIcon = {
                            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.chat_input_remove_attachment))
                        },
                    )
                }
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            IconButton(onClick = { showFiles = true }) {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.chat_input_add))
            }
            OutlinedTextField(
                state = state.textContent,
                modifier = Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.chat_input_placeholder)) },
                lineLimits = TextFieldLineLimits.MultiLine(maxHeightInLines = 5),
            )
            if (loading) {
                Button(onClick = onStop) {
                    Text(stringResource(R.string.chat_input_stop))
                }
            } else {
                Button(onClick = onSend) {
                    Text(stringResource(R.string.chat_input_send))
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onOpenExtensions) {
                Text(stringResource(R.string.chat_input_extensions))
            }
            TextButton(onClick = onGenerateSuggestion) {
                Text(stringResource(R.string.chat_input_generate_suggestion))
            }
            TextButton(onClick = onQuickSend) {
                Text(stringResource(R.string.chat_input_quick_send))
            }
        }
    }
    if (showFiles) filesSheet { showFiles = false }
}

/** What an attachment shows in the input, as the message list shows it. */
private fun attachmentLabel(part: UIMessagePart): String = when (part) {
    is UIMessagePart.Image -> "[图片]"
    is UIMessagePart.Video -> "[视频]"
    is UIMessagePart.Document -> "[文件：${part.fileName}]"
    else -> ""
}
