package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.pm.R

/**
 * The chat input's model picker: a button with the current model's name that opens the list of
 * the enabled providers' models; a tap on a row selects that model.
 */
@Composable
fun ChatModelPicker(
    currentModel: Model?,
    providers: List<ProviderSetting>,
    onSelect: (Model) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    TextButton(onClick = { open = true }) {
        Text(currentModel?.displayName ?: stringResource(R.string.chat_input_select_model), maxLines = 1)
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {},
            title = { Text(stringResource(R.string.chat_input_select_model)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    providers.filter { it.enabled }.forEach { provider ->
                        Text(provider.name, style = MaterialTheme.typography.labelLarge)
                        provider.models.forEach { model ->
                            ModelItem(model) {
                                onSelect(model)
                                open = false
                            }
                        }
                    }
                }
            },
        )
    }
}

/** One model row: a badge with the name's first character, the name and the model id. */
@Composable
private fun ModelItem(model: Model, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.secondaryContainer) {
            Text(model.displayName.take(1), Modifier.padding(8.dp), style = MaterialTheme.typography.labelLarge)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(model.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            Text(model.modelId, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}
