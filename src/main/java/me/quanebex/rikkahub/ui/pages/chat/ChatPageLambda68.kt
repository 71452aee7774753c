/*
 * Bundles the inputs of one of two Compose content lambdas into a single object. When invoked with
 * a composer and a change mask, it either builds the chat input bar or wraps a text field's inner
 * content in a decorator. Each secondary constructor writes its arguments into shared untyped
 * fields under a fixed branch tag, and invoke casts those fields back by position, so the slot a
 * constructor writes and the cast that reads it must stay in step. In the chat branch, every
 * callback handed to ChatInput is cached in the composer's remembered slots. Each is rebuilt only
 * when its keys change, in a fixed order that recomposition relies on.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.`PagerKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.text.`BasicTextFieldKt$$ExternalSyntheticLambda10`
import androidx.compose.foundation.text.`KeyMappingKt$commonKeyMapping$1`
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.contextmenu.modifier.ToolbarRequesterImpl
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.internal.TextLayoutState
import androidx.compose.foundation.text.input.internal.TransformedTextFieldState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState.InputType
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import com.dokar.sonner.ToasterState
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import me.quanebex.ai.provider.Model
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.ui.components.ai.ChatInputKt
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * Composable content lambda shared by two call sites: the chat input bar (classId 0)
 * and the text field decoration box (classId 1).
 */
class ChatPageLambda68 private constructor(
    private val classId: Int,
    private val field0: Any?,
    private val field1: Any?,
    private val field2: Any?,
    private val field3: Any?,
    private val boolean4: Boolean,
    private val field5: Any?,
    private val field6: Any?,
    private val boolean7: Boolean,
    private val field8: Any?,
    private val field9: Any?,
    private val field10: Any?,
    private val field11: Any?,
    private val field12: Any?,
    private val field13: Any?,
    private val field14: Any?,
    private val field15: Any?
) : Function2<Any?, Any?, Unit> {
    /**
     * Stores the chat-bar inputs under tag 0: flag goes to boolean4 and enableSearch to boolean7,
     * and the other arguments fill field0 through field15 in declaration order.
     */
    constructor(
        job: Job?,
        viewModel: ChatVM,
        conversation: Conversation,
        chatInputState: ChatInputState,
        flag: Boolean,
        settings: Settings,
        hazeState: HazeState,
        enableSearch: Boolean,
        updateStatus: CharacterCardUpdateStatus,
        toaster: ToasterState,
        model: Model?,
        scope: CoroutineScope,
        lazyListState: LazyListState,
        loading: MutableState<Boolean>,
        suggestionContent: ComposableLambdaImpl,
        status: ProfileClarificationStatus
    ) : this(0, job, viewModel, conversation, chatInputState, flag, settings, hazeState, enableSearch, updateStatus, toaster, model, scope, lazyListState, loading, suggestionContent, status)

    /**
     * Stores the text-field inputs under tag 1, with argument order differing from parameter
     * order: textLayoutState lands in field5 after flag takes boolean4, and secondFlag takes
     * boolean7 ahead of transformedState in field8.
     */
    constructor(
        decorator: TextFieldDecorator?,
        interactionSource: MutableInteractionSourceImpl,
        lineLimits: TextFieldLineLimits,
        textStyle: TextStyle,
        textLayoutState: TextLayoutState,
        flag: Boolean,
        inputType: InputType,
        transformedState: TransformedTextFieldState,
        selectionState: TextFieldSelectionState,
        cursorBrush: Brush?,
        secondFlag: Boolean,
        scrollState: ScrollState,
        orientation: Orientation,
        toolbarRequester: ToolbarRequesterImpl,
        selectionBehaviors: PlatformSelectionBehaviorsImpl,
        keyboardOptions: KeyboardOptions
    ) : this(1, decorator, interactionSource, lineLimits, textStyle, flag, textLayoutState, inputType, secondFlag, transformedState, selectionState, cursorBrush, scrollState, orientation, toolbarRequester, selectionBehaviors, keyboardOptions)

    /**
     * p1 is the composer and p2 the change bitmask; the unchecked casts hold only while each field
     * keeps the type its constructor stored there.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        // Any tag other than 0 takes the text-field branch, so only the two constructors decide
        // which body runs.
        when (classId) {
            0 -> {
        // Reads the fields back with the slot layout the first secondary constructor wrote; job
        // and summaryModel may be null.
        val job = field0 as Job?
        val viewModel = field1 as ChatVM
        val conversation = field2 as Conversation
        val chatInputState = field3 as ChatInputState
        val settings = field5 as Settings
        val hazeState = field6 as HazeState
        val updateStatus = field8 as CharacterCardUpdateStatus
        val toaster = field9 as ToasterState
        // field10 holds the model argument, which this branch uses only as a key and capture for
        // the send callback.
        val summaryModel = field10 as Model?
        val scope = field11 as CoroutineScope
        val lazyListState = field12 as LazyListState
        val loading = field13 as MutableState<Boolean>
        val suggestionContent = field14 as ComposableLambdaImpl
        val status = field15 as ProfileClarificationStatus
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Runs the body unless the low two bits of changed equal 2 and skipping is
                // allowed. For example, changed 2 gives (2 and 3) == 2 and may skip, while changed
                // 3 forces the body to run.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Not remembered, so it is recomputed from job on every execution of the body.
                    val isGenerating = job != null
                    val mcpManager: McpManager = viewModel.mcpManager
                    // At most the first three suggestions are passed on: a list of five yields
                    // three, and an empty list yields an empty list.
                    val suggestions = conversation.chatSuggestions.take(3)
                    val enableSearch = boolean7
                    // Composer.Empty is the sentinel a remembered slot holds before its first
                    // write, so comparing against it detects the first composition.
                    val policy = Composer.Empty

                    // Keys are joined with a non-short-circuit or so every changed call runs and
                    // consumes its slot. With ||, a true first key would skip later calls and
                    // misalign the slot table on the next pass.
                    val chatModelChanged = composer.changedInstance(viewModel) or composer.changedInstance(settings) or composer.changed(enableSearch)
                    // Each rememberedValue call reads the next slot in sequence, so these blocks
                    // must keep this exact order and count across recompositions.
                    var chatModelValue = composer.rememberedValue()
                    if (chatModelChanged || chatModelValue === policy) {
                        // Rebuilt when viewModel or settings is a different instance or
                        // enableSearch differs by equality, so the callback captures the current
                        // values.
                        chatModelValue = `PagerKt$$ExternalSyntheticLambda0`(viewModel, settings, enableSearch)
                        composer.updateRememberedValue(chatModelValue)
                    }
                    // The cast checks at runtime that the remembered object is a one-argument
                    // function; a slot misread from another block would throw here.
                    val onUpdateChatModel = chatModelValue as Function1<Any?, Unit>

                    val searchServiceChanged = composer.changedInstance(viewModel) or composer.changedInstance(settings)
                    var searchServiceValue = composer.rememberedValue()
                    if (searchServiceChanged || searchServiceValue === policy) {
                        // ChatPageLambda106 is built three times with the same captures and
                        // trailing values 0, 3 and 4. Each instance sits in its own slot, so all
                        // three are rebuilt together when viewModel or settings changes.
                        searchServiceValue = ChatPageLambda106(viewModel, settings, 0)
                        composer.updateRememberedValue(searchServiceValue)
                    }
                    val onUpdateSearchService = searchServiceValue as Function1<Any?, Unit>

                    val learningModeChanged = composer.changedInstance(viewModel) or composer.changedInstance(settings)
                    var learningModeValue = composer.rememberedValue()
                    if (learningModeChanged || learningModeValue === policy) {
                        learningModeValue = ChatPageLambda106(viewModel, settings, 3)
                        composer.updateRememberedValue(learningModeValue)
                    }
                    val onToggleLearningMode = learningModeValue as Function1<Any?, Unit>

                    // Keyed on viewModel alone because that is its only capture; the same holds
                    // for the other single-key callbacks below.
                    val breatheModeChanged = composer.changedInstance(viewModel)
                    var breatheModeValue = composer.rememberedValue()
                    if (breatheModeChanged || breatheModeValue === policy) {
                        breatheModeValue = ChatPageLambda1(viewModel, 3)
                        composer.updateRememberedValue(breatheModeValue)
                    }
                    val onToggleBreatheWithYouMode = breatheModeValue as Function1<Any?, Unit>

                    val longPressChanged = composer.changedInstance(viewModel)
                    var longPressValue = composer.rememberedValue()
                    if (longPressChanged || longPressValue === policy) {
                        longPressValue = ChatPageLambda6(viewModel, 2)
                        composer.updateRememberedValue(longPressValue)
                    }
                    val onLongPressSend = longPressValue as Function0<Unit>

                    val assistantModeChanged = composer.changedInstance(viewModel)
                    var assistantModeValue = composer.rememberedValue()
                    if (assistantModeChanged || assistantModeValue === policy) {
                        assistantModeValue = ChatPageLambda4(viewModel, 2, 0.toByte())
                        composer.updateRememberedValue(assistantModeValue)
                    }
                    // This instance is cast to a two-argument function, unlike its neighbours.
                    val onUpdateAssistantMode = assistantModeValue as Function2<Any?, Any?, Unit>

                    val errorMessageChanged = composer.changedInstance(viewModel) or composer.changedInstance(settings)
                    var errorMessageValue = composer.rememberedValue()
                    if (errorMessageChanged || errorMessageValue === policy) {
                        errorMessageValue = ChatPageLambda106(viewModel, settings, 4)
                        composer.updateRememberedValue(errorMessageValue)
                    }
                    val onUpdateErrorMessage = errorMessageValue as Function1<Any?, Unit>

                    val contentInfoChanged = composer.changedInstance(viewModel)
                    var contentInfoValue = composer.rememberedValue()
                    if (contentInfoChanged || contentInfoValue === policy) {
                        contentInfoValue = ChatPageLambda16(viewModel, 1)
                        composer.updateRememberedValue(contentInfoValue)
                    }
                    // Cast to a three-argument function, so ChatInput must call it with three
                    // values.
                    val onToggleContentInfo = contentInfoValue as Function3<Any?, Any?, Any?, Unit>

                    // Keyed only on chatInputState because that is its sole capture, so a new
                    // viewModel does not rebuild it.
                    val compressChanged = composer.changedInstance(chatInputState)
                    var compressValue = composer.rememberedValue()
                    if (compressChanged || compressValue === policy) {
                        compressValue = ChatPageLambda100(chatInputState, 1)
                        composer.updateRememberedValue(compressValue)
                    }
                    val onCompressContext = compressValue as Function1<Any?, Unit>

                    // Remembered with no keys, so it is built once and keeps the first loading
                    // state object even if a different MutableState is later stored in field13.
                    var loadingActionValue = composer.rememberedValue()
                    if (loadingActionValue === policy) {
                        loadingActionValue = ChatPageLambda7(loading, 1)
                        composer.updateRememberedValue(loadingActionValue)
                    }
                    val onLoadingAction = loadingActionValue as Function0<Unit>

                    // Wraps suggestionContent, status and viewModel in a composable lambda. The
                    // fixed integer is the group key that lets the same lambda instance be reused
                    // across recompositions with its captures refreshed.
                    val content = Expect_jvmKt.rememberComposableLambda(
                        -2006014307,
                        ExportLambda17(suggestionContent, status, viewModel, 4),
                        composer
                    )

                    // onStop uses ChatPageLambda6 with 1, while the long-press callback above uses
                    // 2; each occupies its own slot.
                    val stopChanged = composer.changedInstance(viewModel)
                    var stopValue = composer.rememberedValue()
                    if (stopChanged || stopValue === policy) {
                        stopValue = ChatPageLambda6(viewModel, 1)
                        composer.updateRememberedValue(stopValue)
                    }
                    val onStop = stopValue as Function0<Unit>

                    // The send callback depends on eight inputs, comparing conversation,
                    // lazyListState, toaster and boolean4 by equality and the rest by instance. A
                    // change to any of them replaces it, while unchanged keys keep the same
                    // instance for ChatInput.
                    val sendChanged = composer.changed(boolean4) or composer.changed(toaster) or composer.changedInstance(summaryModel) or
                        composer.changedInstance(chatInputState) or composer.changedInstance(viewModel) or
                        composer.changedInstance(scope) or composer.changed(lazyListState) or composer.changed(conversation)
                    var sendValue = composer.rememberedValue()
                    if (sendChanged || sendValue === policy) {
                        sendValue = ChatPageLambda104(boolean4, toaster, summaryModel, chatInputState, viewModel, scope, lazyListState, conversation)
                        composer.updateRememberedValue(sendValue)
                    }
                    val onSend = sendValue as Function0<Unit>

                    // Same keys as the send callback except summaryModel, which ChatPageLambda105
                    // does not capture, so a model change leaves this instance in place.
                    val silentSendChanged = composer.changed(boolean4) or composer.changed(toaster) or composer.changedInstance(chatInputState) or
                        composer.changedInstance(viewModel) or composer.changedInstance(scope) or
                        composer.changed(lazyListState) or composer.changed(conversation)
                    var silentSendValue = composer.rememberedValue()
                    if (silentSendChanged || silentSendValue === policy) {
                        silentSendValue = ChatPageLambda105(boolean4, toaster, chatInputState, viewModel, scope, lazyListState, conversation)
                        composer.updateRememberedValue(silentSendValue)
                    }

                    // Arguments are positional, so the null in the tenth position and the order of
                    // the callbacks must match ChatInput's parameter list. The final 0 passes no
                    // change information, leaving ChatInput to compare its own parameters.
                    ChatInputKt.ChatInput(
                        chatInputState,
                        isGenerating,
                        boolean4,
                        conversation,
                        settings,
                        mcpManager,
                        hazeState,
                        enableSearch,
                        onUpdateChatModel,
                        null,
                        onUpdateSearchService,
                        onToggleLearningMode,
                        onToggleBreatheWithYouMode,
                        onLongPressSend,
                        onUpdateAssistantMode,
                        updateStatus,
                        onUpdateErrorMessage,
                        onToggleContentInfo,
                        suggestions,
                        onCompressContext,
                        onLoadingAction,
                        content,
                        onStop,
                        onSend,
                        silentSendValue as Function0<Unit>,
                        composer,
                        0
                    )
                } else {
                    // Skipping keeps the previously emitted input bar and its remembered slots
                    // untouched.
                    composer.skipToGroupEnd()
                }
            }
            else -> {
        // Reads the fields with the second constructor's layout; decorator and cursorBrush are the
        // nullable ones.
        val decorator = field0 as TextFieldDecorator?
        val interactionSource = field1 as MutableInteractionSourceImpl
        val lineLimits = field2 as TextFieldLineLimits
        val textStyle = field3 as TextStyle
        val textLayoutState = field5 as TextLayoutState
        val inputType = field6 as InputType
        val transformedState = field8 as TransformedTextFieldState
        val selectionState = field9 as TextFieldSelectionState
        val cursorBrush = field10 as Brush?
        val scrollState = field11 as ScrollState
        val orientation = field12 as Orientation
        val toolbarRequester = field13 as ToolbarRequesterImpl
        val selectionBehaviors = field14 as PlatformSelectionBehaviorsImpl
        val keyboardOptions = field15 as KeyboardOptions
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Same skip test as the chat branch. When it runs, a null decorator falls back to
                // KeyMappingKt$commonKeyMapping$1.INSTANCE. The decorator then receives the inner
                // field content as a remembered composable lambda that carries fifteen captures,
                // boolean4 and boolean7 among them.
                if (composer.shouldExecute(1 and changed, (changed and 3) != 2)) {
                    (decorator ?: `KeyMappingKt$commonKeyMapping$1`.INSTANCE).Decoration(
                        Expect_jvmKt.rememberComposableLambda(
                            1969169726,
                            `BasicTextFieldKt$$ExternalSyntheticLambda10`(interactionSource, lineLimits, textStyle, textLayoutState, boolean4, inputType, transformedState, selectionState, cursorBrush, boolean7, scrollState, orientation, toolbarRequester, selectionBehaviors, keyboardOptions),
                            composer
                        ),
                        composer,
                        6
                    )
                } else {
                    // The decorated field keeps its last output when the mask allows skipping.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
