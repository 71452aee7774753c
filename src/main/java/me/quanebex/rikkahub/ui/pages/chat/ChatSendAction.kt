/*
 * The main send callback: same flow as the quick send, but it also requires a selected model and
 * posts new contents with answer = true. Its inputs are captured when the object is built.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.lazy.LazyListState
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.isEmptyInputMessage
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.hooks.ChatInputState

internal class ChatSendAction(
    private val isBusy: Boolean,
    private val toaster: ToasterState,
    private val model: Model?,
    private val inputState: ChatInputState,
    private val vm: ChatVM,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val conversation: Conversation,
) : () -> Unit {
    override fun invoke() {
        if (isBusy) {
            toaster.show("请等待世界书/角色卡/记忆/复核完成", type = ToastType.Info)
            return
        }
        // Checked after the busy flag, so a busy page shows only the info toast. Edits are also
        // blocked without a model.
        if (model == null) {
            toaster.show("请先选择模型", type = ToastType.Error)
            return
        }
        val editingMessageId = inputState.editingMessage
        if (editingMessageId != null) {
            vm.handleMessageEdit(inputState.getContents(), editingMessageId)
        } else {
            val messageContents = inputState.getContents()
            if (!messageContents.isEmptyInputMessage()) {
                vm.analytics.logEvent("ai_send_message")
                // Empty contents send nothing but still trigger the scroll and the clear below.
                vm.chatService.sendMessage(vm._conversationId, messageContents, answer = true)
            }
            scope.launch {
                lazyListState.animateScrollToItem(conversation.messageNodes.size)
            }
        }
        // Runs after an edit or a send, but not after either early return, which keep the typed
        // text.
        inputState.clearInput()
    }
}
