/*
 * Returns composable lambdas that each render one piece of a conversation, picked by variant: the
 * message count, the pin label, a pin icon, the title row or the creation date. Nothing is
 * composed until the returned lambda is invoked.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.utils.toLocalDateTime
import me.quanebex.hugeicons.stroke.Pin
import me.quanebex.hugeicons.stroke.PinOff
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.pm.R

// Slot content derived from a conversation; the variant selects which piece is shown.
internal fun conversationSlot(conversation: Conversation, variant: Int): @Composable () -> Unit = {
    when (variant) {
        // An empty conversation shows nothing rather than a zero count.
        0 -> if (conversation.messageNodes.isNotEmpty()) {
            Text(
                text = stringResource(R.string.chat_page_message_count, conversation.messageNodes.size),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The label names the action, not the state: a pinned conversation offers unpin.
        1 -> Text(
            if (conversation.isPinned) stringResource(R.string.unpin_chat) else stringResource(R.string.pin_chat)
        )
        // A pinned conversation shows PinOff, the icon of the action. Variant 2 gives no content
        // description; variant 3 adds one using the same pinned or unpinned split.
        2 -> Icon(
            imageVector = if (conversation.isPinned) PinOff else Pin,
            contentDescription = null,
        )
        3 -> Icon(
            imageVector = if (conversation.isPinned) PinOff else Pin,
            contentDescription = if (conversation.isPinned) {
                stringResource(R.string.history_page_unpin)
            } else {
                stringResource(R.string.history_page_pin)
            },
        )
        4 -> Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Here the plain Pin icon marks the pinned state, unlike variants 2 and 3, which show
            // the toggle action.
            if (conversation.isPinned) {
                Icon(
                    imageVector = Pin,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // ifBlank runs before trim, so a whitespace-only title such as "  " falls back to the
            // new-conversation string, while " Trip " becomes "Trip".
            Text(
                text = conversation.title.ifBlank { stringResource(R.string.history_page_new_conversation) }.trim(),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        else -> Text(conversation.createAt.toLocalDateTime())
    }
}
