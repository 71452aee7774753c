package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * The chat input: the model picker above a text field with a send button. While a message is being edited, a row above
 * the field says so and can cancel the edit. The 扩展 button before the field runs [onOpenExtensions] (the quick-config
 * sheet).
 */
@Composable
fun ChatInputBar(
    state: ChatInputState,
    onSend: () -> Unit,
    modelPicker: @Composable () -> Unit,
    onOpenExtensions: () -> Unit,
) {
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
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TextButton(onClick = onOpenExtensions) {
                Text(stringResource(R.string.chat_input_extensions))
            }
            OutlinedTextField(
                state = state.textContent,
                modifier = Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.chat_input_placeholder)) },
                lineLimits = TextFieldLineLimits.MultiLine(maxHeightInLines = 5),
            )
            Button(onClick = onSend) {
                Text(stringResource(R.string.chat_input_send))
            }
        }
    }
}
