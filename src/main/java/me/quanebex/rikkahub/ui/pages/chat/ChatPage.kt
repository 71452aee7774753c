package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dokar.sonner.ToasterState
import java.util.Locale
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.data.datastore.getAssistantById
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.service.CharacterCardReviewStatus
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.DynamicPromptUpdateStatus
import me.quanebex.rikkahub.ui.components.ai.ChatInputFilesSheet
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.ui.components.ai.InjectionQuickConfigSheetContent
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
@OptIn(ExperimentalMaterial3Api::class)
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
    val actions = remember(vm) { ChatPageActions(vm) }
    val navigator = LocalNavController.current as Navigator
    // This conversation's story-memory workbench (the top bar's action and the status row's bubble).
    val openStoryMemory = remember(navigator, conversation) { StoryMemoryNavigationAction(navigator, conversation, 0) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val dynamicPromptStatus by vm.dynamicPromptUpdateStatus.collectAsStateWithLifecycle()
    val cardUpdateStatus by vm.characterCardUpdateStatus.collectAsStateWithLifecycle()
    val cardReviewStatus by vm.characterCardReviewStatus.collectAsStateWithLifecycle()
    var showCardUpdate by remember { mutableStateOf(false) }
    var showCardReview by remember { mutableStateOf(false) }
    var showExtensions by remember { mutableStateOf(false) }
    val storyStatus by vm.storyGenerationStatus.collectAsStateWithLifecycle()
    var storyPlanReview by remember { mutableStateOf<StoryPlanReviewSnapshot?>(null) }
    val extensionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Sends wait while the dynamic text or the cards are updated, or a card review is pending.
    val cardsBusy = dynamicPromptStatus == DynamicPromptUpdateStatus.Updating ||
        cardUpdateStatus == CharacterCardUpdateStatus.Updating ||
        cardReviewStatus is CharacterCardReviewStatus.Pending

    val clarificationStatus by vm.profileClarificationStatus.collectAsStateWithLifecycle()
    val clarificationState by vm.clarificationAgentState.collectAsStateWithLifecycle()
    var showClarificationAgent by remember { mutableStateOf(false) }
    var showClarificationSheet by remember { mutableStateOf(false) }
    val chapterStatus by vm.chapterProgressStatus.collectAsStateWithLifecycle()
    val chapterIntent by vm.currentChapterIntent.collectAsStateWithLifecycle()
    val chapters by vm.chapters.collectAsStateWithLifecycle()
    val chapterDialog = remember { mutableStateOf(false) }

    // The list opens at its end.
    LaunchedEffect(vm) { scrollChatListToEnd(listState, conversation) }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { ChatDrawerContent(navigator, vm, settings, conversation) },
    ) {
        Scaffold(
            topBar = {
                ChatTopBar(
                    conversation,
                    onOpenDrawer = { scope.launch { openDrawer(drawerState) } },
                    onOpenStoryMemory = openStoryMemory,
                    onOpenClarificationAgent = { showClarificationAgent = true },
                    chapterIntent = chapterIntent,
                    onOpenChapters = { chapterDialog.value = true },
                )
            },
            bottomBar = {
                // Opaque, like the top bar: no blur behind it.
                Column(Modifier.background(MaterialTheme.colorScheme.surface)) {
                    ChatErrorList(
                        errors = errors,
                        onDismiss = actions.dismissError,
                        onClearAll = ChatVMActionLambda(vm, 8),
                    )
                    UpdateStatusBubbleRow(
                        dynamicPromptStatus = dynamicPromptStatus,
                        onRetryDynamicPrompt = ChatVMActionLambda(vm, 9),
                        onRollbackDynamicPrompt = ChatVMActionLambda(vm, 10),
                        characterCardUpdateStatus = cardUpdateStatus,
                        onOpenCharacterCardUpdate = { showCardUpdate = true },
                        onScanAllCharacters = ChatVMActionLambda(vm, 16),
                        characterCardReviewStatus = cardReviewStatus,
                        onOpenCharacterCardReview = { showCardReview = true },
                        onRetryCharacterCardReview = ChatVMActionLambda(vm, 17),
                        storyMemoryUpdateStatus = storyMemoryStatus,
                        onStoryMemory = openStoryMemory,
                        storyGenerationStatus = storyStatus,
                        suggestionsContent = if (conversation.chatSuggestions.isEmpty()) null else {
                            { StoryDirectionCards(conversation, inputState) }
                        },
                        onStoryGeneration = { storyPlanReview = StoryPlanReviewSnapshot.of(storyStatus) },
                        // A question opens the agent's sheet, the other states their own sheet.
                        profileClarificationStatus = clarificationStatus,
                        onOpenClarification = {
                            if (clarificationStatus is ProfileClarificationStatus.QuestionReady) showClarificationAgent = true else showClarificationSheet = true
                        },
                        chapterProgressStatus = chapterStatus,
                        onEndChapter = ChatVMActionLambda(vm, 14),
                        onAdoptChapterDraft = { vm.chatService.setCurrentChapterGoal(vm._conversationId, it) },
                        onCloseChapter = { ChatPageLambda21(vm, chapterDialog, 3)() },
                    )
                    ClarificationInlineQuestionPanel(
                        clarificationStatus,
                        onAnswer = actions.submitClarificationAnswer,
                        onSkip = ChatVMActionLambda(vm, 15),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    )
                    ChatInputBar(
                        state = inputState,
                        onSend = ChatSendAction(cardsBusy || storyMemoryBusy || clarificationBlocksSend(clarificationStatus), toaster, model, inputState, vm, scope, listState, conversation),
                        modelPicker = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                ChatModelPicker(model, settings.providers, ChatPageLambda106(vm, settings, 0)::invoke)
                                // No page of the app sets the story mode and depth: this chip does.
                                StoryModeChip(
                                    assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant(),
                                    onUpdate = ChatPageLambda106(vm, settings, 3)::invoke,
                                )
                            }
                        },
                        onOpenExtensions = { showExtensions = true },
                        loading = job != null,
                        onStop = { vm.chatService.stopGeneration(vm._conversationId) },
                        onQuickSend = ChatQuickSendAction(cardsBusy || storyMemoryBusy, toaster, inputState, vm, scope, listState, conversation),
                        onGenerateSuggestion = { actions.generateSuggestion(conversation) },
                        filesSheet = { onDismiss ->
                            ChatInputFilesSheet(
                                state = inputState,
                                conversation = conversation,
                                assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant(),
                                mcpManager = vm.mcpManager,
                                updateStatus = cardUpdateStatus,
                                onDismissUpdateStatus = {
                                    vm.chatService.getOrCreateSession(vm._conversationId).characterCardUpdateStatus.value = CharacterCardUpdateStatus.Idle
                                },
                                onConversationChange = actions.onUpdateConversationMetaData,
                                onDismissRequest = onDismiss,
                            )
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
                onRegenerate = actions.regenerateAtMessage,
                onEdit = editActions.onEditMessage,
                onDelete = actions.deleteMessageNode,
                onTranslate = { message ->
                    vm.chatService.translateMessage(vm._conversationId, message, Locale.getDefault())
                },
                onClearTranslation = actions.clearTranslation,
            )
        }
        val updated = cardUpdateStatus as? CharacterCardUpdateStatus.Updated
        if (showCardUpdate && updated != null) {
            ModalBottomSheet(onDismissRequest = { showCardUpdate = false }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
                CharacterCardPreview(updated.updatedCards, updated.newCards)
            }
        }
        val review = (cardReviewStatus as? CharacterCardReviewStatus.Pending)?.draft
        // The review sheet closes once every item is decided.
        LaunchedEffect(review == null) { if (review == null) showCardReview = false }
        if (showCardReview && review != null) {
            ModalBottomSheet(onDismissRequest = { showCardReview = false }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
                CharacterCardReviewSheet(vm, review, conversation.characterCards, actionsEnabled = true)
            }
        }
        storyPlanReview?.let { snapshot ->
            ModalBottomSheet(onDismissRequest = { storyPlanReview = null }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
                StoryPlanReviewSheet(snapshot)
            }
        }
        ClarificationAgentSheets(
            vm, clarificationStatus, clarificationState,
            showAgent = showClarificationAgent, onDismissAgent = { showClarificationAgent = false },
            showStatus = showClarificationSheet, onDismissStatus = { showClarificationSheet = false },
            onOpenStatus = { showClarificationSheet = true },
        )
        ChatChapterDialog(vm, chapterDialog, chapters, chapterStatus)
        if (showExtensions) {
            ModalBottomSheet(onDismissRequest = { showExtensions = false }, sheetState = extensionSheetState) {
                InjectionQuickConfigSheetContent(
                    assistant = settings.getAssistantById(conversation.assistantId) ?: settings.getCurrentAssistant(),
                    settings = settings,
                    onSettingsChange = { vm.updateSettings(it) },
                    conversation = conversation,
                    onConversationChange = actions.onUpdateConversationMetaData,
                    scope = scope,
                    sheetState = extensionSheetState,
                    onDismissRequest = { showExtensions = false },
                    navigator = navigator,
                    onAction = ChatVMActionLambda(vm, 2),
                    onCharacterCardStatus = { cardId, keys -> vm.chatService.refreshCharacterCard(vm._conversationId, cardId as Uuid, keys as Set<*>) },
                    status = cardUpdateStatus,
                )
            }
        }
    }
}
