package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode

/**
 * The messages of [conversation], one item per message node (its selected message), with the
 * actions of each message. A progress bar ends the list while a reply is being generated.
 */
@Composable
fun ChatMessageList(
    paddingValues: PaddingValues,
    conversation: Conversation,
    listState: LazyListState,
    loading: Boolean,
    onRegenerate: (UIMessage) -> Unit,
    onEdit: (UIMessage) -> Unit,
    onDelete: (MessageNode) -> Unit,
    onTranslate: (UIMessage) -> Unit,
    onClearTranslation: (UIMessage) -> Unit,
) {
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = paddingValues.calculateTopPadding() + 8.dp,
            bottom = paddingValues.calculateBottomPadding() + 8.dp,
            start = 12.dp,
            end = 12.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(conversation.messageNodes, key = { it.id }) { node ->
            ChatMessageItem(
                node = node,
                onRegenerate = onRegenerate,
                onEdit = onEdit,
                onDelete = onDelete,
                onTranslate = onTranslate,
                onClearTranslation = onClearTranslation,
            )
        }
        if (loading) {
            item {
                LinearProgressIndicator(Modifier.fillMaxWidth().padding(horizontal = 24.dp))
            }
        }
    }
}
