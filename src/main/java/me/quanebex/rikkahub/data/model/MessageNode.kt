package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessage

/**
 * One turn of a conversation: the alternative [messages] (regenerations, edits) and the index of
 * the one shown.
 */
@Serializable
data class MessageNode(
    val id: Uuid = Uuid.random(),
    val messages: List<UIMessage>,
    val selectIndex: Int = 0,
) {
    /**
     * The message at [selectIndex].
     */
    val currentMessage: UIMessage
        get() = messages[selectIndex]
}
