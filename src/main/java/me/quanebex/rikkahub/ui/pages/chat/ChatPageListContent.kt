/*
 * Holds what the chat list needs and, when invoked with scaffold padding, draws ChatList inside a
 * full-size box aligned to the top start. Data fields go to ChatList directly. Each ChatList
 * callback is a handler object built from the view model, input state, coroutine scope, navigator
 * or toaster, and cached with remember on exactly the values that handler captures. Several
 * callbacks share one handler class told apart by an integer argument, such as ChatPageLambda1
 * with 4, 5 and 6.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import coil3.compose.internal.`UtilsKt$$ExternalSyntheticLambda1`
import com.dokar.sonner.ToasterState
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.hooks.ASRLambda0
import me.quanebex.rikkahub.ui.hooks.ChatInputState
import me.quanebex.rikkahub.ui.pages.log.LogPageLambda0

internal class ChatPageListContent(
    private val conversation: Conversation,
    private val listState: LazyListState,
    private val job: Job?,
    private val title: String,
    private val messageNodes: List<MessageNode>,
    private val settings: Settings,
    private val hazeState: HazeState,
    private val suggestions: List<String>,
    private val onSelect: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val vm: ChatVM,
    private val inputState: ChatInputState,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val navigator: Navigator,
    private val loadingState: MutableState<Boolean>,
    private val toasterState: ToasterState
) {
    @Composable
    operator fun invoke(values: PaddingValues) {
        Box(
            modifier = Modifier.Companion.fillMaxSize(),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            ChatList(
                paddingValues = values,
                conversation = conversation.copy(messageNodes = emptyList()),
                scrollState = listState,
                loading = job != null,
                contentTitle = title,
                nestedMessages = messageNodes,
                loadingMore = loadingState.value,
                settings = settings,
                hazeState = hazeState,
                suggestions = suggestions,
                onSelect = onSelect,
                onDismiss = onDismiss,
                onRegenerate = remember(vm) { ChatPageLambda1(vm, 4) },
                onEdit = remember(inputState) { ChatPageLambda100(inputState, 2) },
                onForkMessage = remember(scope, vm, navigator) {
                    `UtilsKt$$ExternalSyntheticLambda1`(scope, vm, navigator, 23)
                },
                onDelete = remember(job, vm) { ASRLambda0(10, job, vm) },
                onUpdateMessage = remember(vm, conversation) { ChatPageLambda122(vm, conversation, 1) },
                onEditMessage = remember(inputState) { ChatPageLambda100(inputState, 3) },
                onUpdateListView = remember(vm) { ChatPageLambda4(vm, 4, 0.toByte()) },
                onStopGeneration = remember(vm) { ChatPageLambda1(vm, 6) },
                onLoadMore = remember(loadingState, scope, listState) {
                    `UtilsKt$$ExternalSyntheticLambda1`(scope, loadingState, listState, 24)
                },
                onShowTts = remember(vm) { ChatPageLambda16(vm, 2) },
                onRegenerateTitle = remember(vm) { ChatPageLambda4(vm, 3, 0.toByte()) },
                onDeleteMessage = remember(vm) { ChatPageLambda1(vm, 5) },
                onRefreshContent = remember(vm, toasterState) { LogPageLambda0(10, vm, toasterState) },
                onUpdateContent = remember(vm, conversation) { ChatPageLambda122(vm, conversation, 0) }
            )
        }
    }
}
