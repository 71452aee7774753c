package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.StoryAgentDepth
import me.quanebex.rikkahub.data.model.StoryMode
import me.quanebex.rikkahub.pm.R

/**
 * The chip beside the model picker that shows [assistant]'s story mode (and, outside LEGACY, its
 * story depth, as "文字冒险 · 轻度") and opens the list of the modes and depths; a tap on one hands
 * [onUpdate] the assistant with it.
 */
@Composable
fun StoryModeChip(
    assistant: Assistant,
    onUpdate: (Assistant) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    val label = if (assistant.storyMode == StoryMode.LEGACY) {
        assistant.storyMode.label
    } else {
        "${assistant.storyMode.label} · ${assistant.storyAgentDepth.label}"
    }
    AssistChip(onClick = { open = true }, label = { Text(label, maxLines = 1) })
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {},
            title = { Text(stringResource(R.string.chat_input_story_mode)) },
            text = {
                Column {
                    StoryMode.entries.forEach { mode ->
                        StoryModeItem(mode.label, mode == assistant.storyMode) {
                            onUpdate(assistant.copy(storyMode = mode))
                            open = false
                        }
                    }
                    HorizontalDivider(Modifier.padding(vertical = 8.dp))
                    StoryAgentDepth.entries.forEach { depth ->
                        StoryModeItem(depth.label, depth == assistant.storyAgentDepth) {
                            onUpdate(assistant.copy(storyAgentDepth = depth))
                            open = false
                        }
                    }
                }
            },
        )
    }
}

/** One row of the list: the label, in the primary colour when it is the current choice. */
@Composable
private fun StoryModeItem(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = label,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleSmall,
    )
}
