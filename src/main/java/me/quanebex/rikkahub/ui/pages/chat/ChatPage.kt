package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dokar.sonner.ToasterState
import java.util.Locale
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.ui.context.NavContextKt.LocalNavController
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.context.ToasterContextKt.LocalToaster
import me.quanebex.rikkahub.ui.hooks.ChatInputState
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The chat page for the conversation [id]: the screen of the chat route. A transparent Scaffold
 * with the top bar (title row), the bottom bar (error list and chat input) and the message list.
 */
@Composable
fun ChatPage(
    id: String,
    vm: ChatVM = koinViewModel(key = id, parameters = { parametersOf(id) }),
) {
    val conversation by vm.conversation.collectAsStateWithLifecycle()
    val job by vm.conversationJob.collectAsStateWithLifecycle()
    val model by vm.currentChatModel.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val errors by vm.chatService._errors.collectAsStateWithLifecycle()
    val storyMemoryStatus by remember(vm) { vm.chatService.getOrCreateSession(vm._conversationId).storyMemoryUpdateStatus }
        .collectAsStateWithLifecycle()
    // No new send while the story memory is updated or scanned.
    val storyMemoryBusy = storyMemoryStatus == StoryMemoryUpdateStatus.Updating ||
        storyMemoryStatus is StoryMemoryUpdateStatus.Scanning
    val toaster = LocalToaster.current as ToasterState
    val inputState = remember { ChatInputState() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val editActions = remember(inputState) { ChatInputEditActions(inputState) }
    val navigator = LocalNavController.current as Navigator
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // The list opens at its end.
    LaunchedEffect(vm) { scrollChatListToEnd(listState, conversation) }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { ChatDrawerContent(navigator, vm, settings, conversation) },
    ) {
        Scaffold(
            topBar = { ChatTopBar(conversation, onOpenDrawer = { scope.launch { openDrawer(drawerState) } }) },
            bottomBar = {
                // Opaque, like the top bar: no blur behind it.
                Column(Modifier.background(MaterialTheme.colorScheme.surface)) {
                    ChatErrorList(
                        errors = errors,
                        onDismiss = { vm.dismissError(it) },
                        onClearAll = { vm.chatService._errors.value = emptyList() },
                    )
                    // The story memory's tap opens its workbench once that page is in (its own issue).
                    UpdateStatusBubbleRow(storyMemoryUpdateStatus = storyMemoryStatus, onStoryMemory = {})
                    ChatInputBar(
                        state = inputState,
                        // The other busy states (lorebook, character cards, review) come with those
                        // features.
                        onSend = ChatSendAction(storyMemoryBusy, toaster, model, inputState, vm, scope, listState, conversation),
                        modelPicker = {
                            ChatModelPicker(model, settings.providers, ChatPageLambda106(vm, settings, 0)::invoke)
                        },
                    )
                }
            },
            containerColor = Color.Transparent,
        ) { innerPadding ->
            ChatMessageList(
                paddingValues = innerPadding,
                conversation = conversation,
                listState = listState,
                loading = job != null,
                onRegenerate = { message ->
                    vm.analytics.logEvent("ai_regenerate_at_message")
                    vm.chatService.regenerateAtMessage(vm._conversationId, message)
                },
                onEdit = editActions.onEditMessage,
                onDelete = { node -> vm.deleteMessageNode(node) },
                onTranslate = { message ->
                    vm.chatService.translateMessage(vm._conversationId, message, Locale.getDefault())
                },
                onClearTranslation = { message -> vm.chatService.clearTranslationField(vm._conversationId, message.id) },
            )
        }
    }
}
