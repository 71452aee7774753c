/*
 * Jumps the chat list to its end without animation.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.lazy.LazyListState
import me.quanebex.rikkahub.data.model.Conversation

internal fun scrollChatListToEnd(
    chatListState: LazyListState,
    conversation: Conversation,
) {
    // Targets message count plus five, so 12 messages request item 17.
    chatListState.requestScrollToItem(conversation.currentMessages.size + 5)
}
