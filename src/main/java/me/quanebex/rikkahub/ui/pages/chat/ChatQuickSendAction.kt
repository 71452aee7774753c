/*
 * A send callback for the chat input that either saves an edit to the message being edited or
 * posts new contents with answer = false. The busy flag, list state and conversation are fixed
 * when the object is built.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.lazy.LazyListState
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.ai.ui.isEmptyInputMessage
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.hooks.ChatInputState

internal class ChatQuickSendAction(
    private val isBusy: Boolean,
    private val toaster: ToasterState,
    private val inputState: ChatInputState,
    private val vm: ChatVM,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val conversation: Conversation,
) : () -> Unit {
    override fun invoke() {
        // A busy page only shows a toast and returns, so the input is kept.
        if (isBusy) {
            toaster.show("请等待世界书/角色卡/记忆/复核完成", type = ToastType.Info)
            return
        }
        // While editing, contents go to handleMessageEdit even if empty, and the list does not
        // scroll.
        val editingMessageId = inputState.editingMessage
        if (editingMessageId != null) {
            vm.handleMessageEdit(inputState.getContents(), editingMessageId)
        } else {
            val messageContents = inputState.getContents()
            if (!messageContents.isEmptyInputMessage()) {
                vm.analytics.logEvent("ai_send_message")
                vm.chatService.sendMessage(vm._conversationId, messageContents, answer = false)
            }
            // Scrolls to the index equal to the captured node count, e.g. 5 for five nodes, one
            // past the last node.
            scope.launch {
                lazyListState.animateScrollToItem(conversation.messageNodes.size)
            }
        }
        // Cleared on both paths, including when empty contents sent nothing.
        inputState.clearInput()
    }
}
