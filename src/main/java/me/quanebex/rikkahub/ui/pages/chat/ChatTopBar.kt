package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.pm.R

/**
 * The chat top bar (TopBar in ChatPageKt$$ExternalSyntheticLambda169/173): a row holding the
 * title surface, which shows the conversation's title (or "new chat" while it has none) and its
 * message count, and the current chapter intent's goal (目标：…) while it is set; its actions open
 * the conversation's story memory ([onOpenStoryMemory]), with the icon 澄清 Agent the
 * clarification agent's sheet, and with the icon 章节 the chapter dialog ([onOpenChapters]).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatTopBar(
    conversation: Conversation,
    onOpenDrawer: () -> Unit,
    onOpenStoryMemory: () -> Unit,
    onOpenClarificationAgent: () -> Unit = {},
    chapterIntent: ChapterIntentEntity? = null,
    onOpenChapters: () -> Unit = {},
) {
    // Opaque: the list scrolls under it, and no blur library is in the build.
    TopAppBar(
        navigationIcon = {
            IconButton(onClick = onOpenDrawer) {
                Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.chat_page_open_drawer))
            }
        },
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the title take the width of the row; 28 dp corners, the
                // elevation-2 surface colour at 0.9 alpha.
                Surface(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(28.dp),
                    color = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp).copy(alpha = 0.9f),
                ) {
                    Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                        Text(
                            text = conversation.title.ifBlank { stringResource(R.string.chat_page_new_chat) },
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        chapterIntent?.shortGoal?.takeIf { it.isNotBlank() }?.let { goal ->
                            Text(
                                text = "目标：$goal",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        Text(
                            text = stringResource(R.string.chat_page_message_count, conversation.messageNodes.size),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        },
        actions = {
            IconButton(onClick = onOpenStoryMemory) {
                Icon(Icons.Default.DateRange, contentDescription = stringResource(R.string.extension_selector_tab_story_memory))
            }
            IconButton(onClick = onOpenClarificationAgent) {
                Icon(Icons.Default.Face, contentDescription = stringResource(R.string.clarification_agent))
            }
            IconButton(onClick = onOpenChapters) {
                Icon(Icons.AutoMirrored.Filled.List, contentDescription = "章节")
            }
        },
    )
}
