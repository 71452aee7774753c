/*
 * Wraps ChatInputState in callbacks: setting text drops any message being edited before filling
 * the field and placing the cursor at its end.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.ui.hooks.ChatInputState

internal class ChatInputEditActions(
    private val state: ChatInputState,
) {
    // Leaves edit mode and replaces the input text
    val onSetInputText: (String) -> Unit = { text ->
        state.editingMessage = null
        state.textContent.setTextAndPlaceCursorAtEnd(text)
    }

    /**
     * Entering edit mode is left wholly to startEdit on the state.
     */
    val onEditMessage: (UIMessage) -> Unit = { message ->
        state.startEdit(message)
    }
}
