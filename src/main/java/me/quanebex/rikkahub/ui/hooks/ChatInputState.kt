package me.quanebex.rikkahub.ui.hooks

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

/**
 * What the chat input holds: the typed text, the attached files, and the id of the message being
 * edited, if any.
 */
class ChatInputState {
    /** The text of the input field. */
    val textContent = TextFieldState()

    /** The files attached to the next message (image, document and video parts), in order. */
    val attachments = mutableStateListOf<UIMessagePart>()

    /**
     * The message whose edit the next send applies, or null when the next send posts a new
     * message.
     */
    var editingMessage by mutableStateOf<Uuid?>(null)

    /**
     * Puts the text of [message] into the input and marks it as the message being edited.
     */
    fun startEdit(message: UIMessage) {
        editingMessage = message.id
        textContent.setTextAndPlaceCursorAtEnd(message.toText())
    }

    /**
     * The input as message parts: its text, trimmed, as one text part (left out when it is blank
     * and files are attached), then the attachments.
     */
    fun getContents(): List<UIMessagePart> {
        val text = textContent.text.toString().trim()
        return if (text.isEmpty() && attachments.isNotEmpty()) attachments.toList() else listOf(UIMessagePart.Text(text)) + attachments
    }

    /**
     * Empties the input, attachments included, and leaves edit mode.
     */
    fun clearInput() {
        textContent.clearText()
        attachments.clear()
        editingMessage = null
    }
}
