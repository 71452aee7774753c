package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.service.ChatError
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.pm.R

/**
 * The errors of the chat's requests, each with a dismiss button, under a "clear all" row. Shows
 * nothing while there are none.
 */
@Composable
fun ChatErrorList(
    errors: List<ChatError>,
    onDismiss: (Uuid) -> Unit,
    onClearAll: () -> Unit,
) {
    if (errors.isEmpty()) return
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Column(Modifier.padding(vertical = 4.dp)) {
            Text(
                text = stringResource(R.string.chat_page_clear_all_errors),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.clickable(onClick = onClearAll).padding(horizontal = 12.dp, vertical = 6.dp),
            )
            errors.forEach { error ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = error.error.message ?: error.error.toString(),
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = { onDismiss(error.id) }) {
                        Text(stringResource(R.string.chat_page_dismiss_error))
                    }
                }
            }
        }
    }
}
