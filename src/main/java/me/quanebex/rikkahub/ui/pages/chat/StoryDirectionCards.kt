package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * The story directions of [conversation] (its first three chatSuggestions) as the cards of
 * [ChatPageLambda143]: a tap puts the direction in the input and closes the cards until the next
 * suggestions come. Nothing shows when there are none. The status row above the input can host
 * it as its suggestions content.
 */
@Composable
fun StoryDirectionCards(conversation: Conversation, inputState: ChatInputState) {
    val suggestions = conversation.chatSuggestions.take(3)
    val open = remember(suggestions) { mutableStateOf<Any?>(true) }
    if (suggestions.isEmpty() || open.value != true) return
    val editActions = remember(inputState) { ChatInputEditActions(inputState) }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        ChatPageLambda143(suggestions, open, { item -> editActions.onSetInputText(item as String) }, 1)(this)
    }
}
