package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import kotlinx.coroutines.launch
import me.quanebex.ai.ui.isEmptyInputMessage
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.hooks.ChatInputState
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The chat page for the conversation [id]: the screen of the chat route. A transparent Scaffold
 * with the top bar (title row), the bottom bar (error list and chat input) and the message list.
 *
 * Notices that the app shows as toasts are shown in a snackbar, since no toaster library is in
 * the build.
 */
@Composable
fun ChatPage(
    id: String,
    vm: ChatVM = koinViewModel(parameters = { parametersOf(id) }),
) {
    val conversation by vm.conversation.collectAsStateWithLifecycle()
    val job by vm.conversationJob.collectAsStateWithLifecycle()
    val model by vm.currentChatModel.collectAsStateWithLifecycle()
    val errors by vm.chatService._errors.collectAsStateWithLifecycle()
    val inputState = remember { ChatInputState() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val actions = remember(vm) { ChatPageActions(vm) }
    val editActions = remember(inputState) { ChatInputEditActions(inputState) }
    val selectModelFirst = stringResource(R.string.chat_page_select_model_first)

    // The list opens at its end.
    LaunchedEffect(vm) { scrollChatListToEnd(listState, conversation) }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = { ChatTopBar(conversation) },
            bottomBar = {
                Column {
                    ChatErrorList(
                        errors = errors,
                        onDismiss = actions.dismissError,
                        onClearAll = { vm.chatService._errors.value = emptyList() },
                    )
                    ChatInputBar(
                        state = inputState,
                        onSend = {
                            // The send of the chat input (ChatSendAction): refused while no model
                            // is chosen, leaving the input as it is; else it applies an edit or
                            // sends, scrolls to the end and clears the input.
                            if (model == null) {
                                scope.launch { snackbarHostState.showSnackbar(selectModelFirst) }
                            } else {
                                val editingMessageId = inputState.editingMessage
                                if (editingMessageId != null) {
                                    vm.handleMessageEdit(inputState.getContents(), editingMessageId)
                                } else {
                                    val messageContents = inputState.getContents()
                                    if (!messageContents.isEmptyInputMessage()) {
                                        vm.analytics.logEvent("ai_send_message")
                                        vm.chatService.sendMessage(vm._conversationId, messageContents, answer = true)
                                    }
                                    val index = conversation.messageNodes.size
                                    scope.launch { listState.animateScrollToItem(index) }
                                }
                                inputState.clearInput()
                            }
                        },
                    )
                }
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            containerColor = Color.Transparent,
        ) { innerPadding ->
            ChatMessageList(
                paddingValues = innerPadding,
                conversation = conversation,
                listState = listState,
                loading = job != null,
                onRegenerate = actions.regenerateAtMessage,
                onEdit = editActions.onEditMessage,
                onDelete = actions.deleteMessageNode,
                onTranslate = { message ->
                    vm.chatService.translateMessage(vm._conversationId, message, Locale.getDefault())
                },
                onClearTranslation = actions.clearTranslation,
            )
        }
    }
}
