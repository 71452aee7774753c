/*
 * Adapts two composable call sites to the two-argument (composer, changed) lambda form. One
 * instance captures every input of a chosen call, and when invoked it casts its fields back and
 * forwards them. Variant 0 builds the status bubble row: it first remembers a suggestions lambda
 * and a set of click callbacks in composition slots, so they survive recomposition. Variant 1
 * forwards straight to ChatInput. Several fields carry a different type per variant, so a field is
 * only valid under the variant that filled it, and invoke must read it with the matching cast.
 * Variant 0 relies on reading its remembered slots in the same order on every pass.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import dev.chrisbanes.haze.HazeState
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.service.ChapterProgressStatus
import me.quanebex.rikkahub.service.CharacterCardReviewStatus
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.DynamicPromptUpdateStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.service.StoryGenerationStatus
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.ui.components.ai.ChatInput
import me.quanebex.rikkahub.ui.hooks.ChatInputState
import me.quanebex.rikkahub.ui.pages.log.LogPageLambda0

/**
 * Composable body shared by the status bubble row (class id 0) and the chat input (class id 1).
 * Fields hold the captures of whichever variant was constructed.
 */
class ChatPageLambda34 private constructor(
    val classId: Int,
    val promptStatusOrSettings: Any?,
    val cardUpdateStatus: CharacterCardUpdateStatus,
    val reviewStatusOrMcpManager: Any?,
    val memoryStatusOrHazeState: Any?,
    val storyStatusOrCallback: Any?,
    val clarificationStatusOrModifier: Any?,
    val chapterStatusOrCallback: Any?,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val conversation: Conversation,
    val firstAction: () -> Unit,
    val vmOrCallback: Any?,
    val secondAction: () -> Unit,
    val firstMapOrCallback: Any?,
    val secondMapOrHandler: Any?,
    val promptContextOrCallback: Any?,
    val chatInputState: ChatInputState,
    val promptStateOrContent: Any?,
    val cardStateOrList: Any?,
    val reviewStateOrCallback: Any?,
    val memoryStateOrHandler: Any?,
    val storyStateOrAction: Any?,
    val firstToggleStateOrAction: Any?,
    val secondToggleStateOrAction: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Builds variant 0. Its parameters map one-to-one onto the fields in declaration order, so
     * each status, map, context and state argument lands in the field whose name starts with it.
     */
    constructor(
        dynamicPromptStatus: DynamicPromptUpdateStatus,
        cardUpdateStatus: CharacterCardUpdateStatus,
        reviewStatus: CharacterCardReviewStatus,
        memoryStatus: StoryMemoryUpdateStatus,
        storyStatus: StoryGenerationStatus,
        clarificationStatus: ProfileClarificationStatus,
        chapterStatus: ChapterProgressStatus,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        conversation: Conversation,
        firstAction: () -> Unit,
        vm: ChatVM,
        secondAction: () -> Unit,
        firstMap: Map<*, *>,
        secondMap: Map<*, *>,
        promptContext: StoryMemoryPromptContext,
        chatInputState: ChatInputState,
        promptState: MutableState<*>,
        cardState: MutableState<*>,
        reviewState: MutableState<*>,
        memoryState: MutableState<*>,
        storyState: MutableState<*>,
        firstToggleState: MutableState<*>,
        secondToggleState: MutableState<*>,
    ) : this(
        0,
        dynamicPromptStatus,
        cardUpdateStatus,
        reviewStatus,
        memoryStatus,
        storyStatus,
        clarificationStatus,
        chapterStatus,
        firstFlag,
        secondFlag,
        thirdFlag,
        conversation,
        firstAction,
        vm,
        secondAction,
        firstMap,
        secondMap,
        promptContext,
        chatInputState,
        promptState,
        cardState,
        reviewState,
        memoryState,
        storyState,
        firstToggleState,
        secondToggleState,
    )

    /**
     * Builds variant 1. Its parameters follow ChatInput's order, not field order, so most are
     * routed into fields named for variant 0. For example, settings goes into the first status
     * slot, the three-argument content into the prompt-state slot and the list into the card-state
     * slot. The else branch of invoke undoes exactly this routing, so changing one side requires
     * changing the other.
     */
    constructor(
        chatInputState: ChatInputState,
        firstFlag: Boolean,
        secondFlag: Boolean,
        conversation: Conversation,
        settings: Settings,
        mcpManager: McpManager,
        hazeState: HazeState,
        thirdFlag: Boolean,
        firstCallback: (Any?) -> Unit,
        modifier: Modifier,
        secondCallback: (Any?) -> Unit,
        thirdCallback: (Any?) -> Unit,
        fourthCallback: (Any?) -> Unit,
        firstAction: () -> Unit,
        firstHandler: (Any?, Any?) -> Unit,
        cardUpdateStatus: CharacterCardUpdateStatus,
        fifthCallback: (Any?) -> Unit,
        content: (Any?, Any?, Any?) -> Unit,
        items: List<*>,
        sixthCallback: (Any?) -> Unit,
        secondAction: () -> Unit,
        secondHandler: (Any?, Any?) -> Unit,
        thirdAction: () -> Unit,
        fourthAction: () -> Unit,
        fifthAction: () -> Unit,
        marker: Int,
    ) : this(
        1,
        settings,
        cardUpdateStatus,
        mcpManager,
        hazeState,
        firstCallback,
        modifier,
        secondCallback,
        firstFlag,
        secondFlag,
        thirdFlag,
        conversation,
        firstAction,
        thirdCallback,
        secondAction,
        fourthCallback,
        firstHandler,
        fifthCallback,
        chatInputState,
        content,
        items,
        sixthCallback,
        secondHandler,
        thirdAction,
        fourthAction,
        fifthAction,
    )

    /**
     * The composer calls this with the Composer as the first argument and the changed bitmask as
     * the second. Both branches return Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        // Only 0 selects the status row. Every other id, which from these constructors can only be
        // the 1 set by the second one, takes the chat input path.
        when (classId) {
            0 -> {
                // These casts assume the instance came from the first constructor. A field filled
                // by the second constructor would throw ClassCastException here.
                val dynamicPromptStatus = promptStatusOrSettings as DynamicPromptUpdateStatus
                val reviewStatus = reviewStatusOrMcpManager as CharacterCardReviewStatus
                val memoryStatus = memoryStatusOrHazeState as StoryMemoryUpdateStatus
                val storyStatus = storyStatusOrCallback as StoryGenerationStatus
                val clarificationStatus = clarificationStatusOrModifier as ProfileClarificationStatus
                val chapterStatus = chapterStatusOrCallback as ChapterProgressStatus
                val vm = vmOrCallback as ChatVM
                val firstMap = firstMapOrCallback as Map<*, *>
                val secondMap = secondMapOrHandler as Map<*, *>
                val promptContext = promptContextOrCallback as StoryMemoryPromptContext
                val promptState = promptStateOrContent as MutableState<*>
                val cardState = cardStateOrList as MutableState<*>
                val reviewState = reviewStateOrCallback as MutableState<*>
                val memoryState = memoryStateOrHandler as MutableState<*>
                val storyState = storyStateOrAction as MutableState<*>
                val firstToggleState = firstToggleStateOrAction as MutableState<*>
                val secondToggleState = secondToggleStateOrAction as MutableState<*>
                val composer = first as GapComposer
                val changed = second as Int
                // Whether the body runs is decided from the low two bits of changed. For changed =
                // 6, 6 and 1 = 0 and 6 and 3 = 2, so the second argument is false. For changed = 0
                // it is 0 and true.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val conversation = conversation
                    val suggestionsContent: ComposableLambdaImpl?
                    if (conversation.chatSuggestions.isNotEmpty()) {
                        // The two branches open replace groups under different keys. Switching
                        // between having suggestions and having none therefore swaps the group
                        // instead of reusing the other branch's slots. Each startReplaceGroup is
                        // closed by end before the next remembered value is read.
                        composer.startReplaceGroup(197789645)
                        // The suggestions lambda is built only when the conversation holds at
                        // least one suggestion, from the conversation and the input state.
                        // Otherwise the row receives null.
                        suggestionsContent = rememberComposableLambda(
                            1957917475,
                            LogPageLambda0(13, conversation, chatInputState),
                            composer,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(198191684)
                        composer.end(false)
                        suggestionsContent = null
                    }

                    // From here on, each rememberedValue call reads the next slot in a fixed
                    // sequence. The remember blocks must therefore run unconditionally and in this
                    // order on every execution; putting one behind a condition would shift every
                    // later slot. Each block does its own changedInstance check because every
                    // check also stores the value it compares.
                    val firstVmChanged = composer.changedInstance(vm)
                    var onFirstVmAction = composer.rememberedValue()
                    // Empty marks a slot that was never written, which is what every read returns
                    // on the first composition.
                    val empty = Composer.Empty
                    if (firstVmChanged || onFirstVmAction === empty) {
                        onFirstVmAction = ChatPageLambda6(vm, 16)
                        // Writing the callback back into its slot lets the next pass reuse it for
                        // as long as the same ChatVM instance arrives.
                        composer.updateRememberedValue(onFirstVmAction)
                    }

                    val secondVmChanged = composer.changedInstance(vm)
                    var onSecondVmAction = composer.rememberedValue()
                    if (secondVmChanged || onSecondVmAction === empty) {
                        onSecondVmAction = ChatPageLambda6(vm, 17)
                        composer.updateRememberedValue(onSecondVmAction)
                    }

                    val thirdVmChanged = composer.changedInstance(vm)
                    var onThirdVmAction = composer.rememberedValue()
                    if (thirdVmChanged || onThirdVmAction === empty) {
                        onThirdVmAction = ChatPageLambda6(vm, 18)
                        composer.updateRememberedValue(onThirdVmAction)
                    }

                    // Non-short-circuit or makes all three changed calls run every time. With ||,
                    // a true first result would skip the later checks and leave their slots
                    // unread, shifting every remembered value after them.
                    val promptChanged = composer.changed(dynamicPromptStatus) or
                        composer.changed(conversation) or
                        composer.changed(secondAction)
                    var onDynamicPrompt = composer.rememberedValue()
                    if (promptChanged || onDynamicPrompt === empty) {
                        // This callback is rebuilt when the status, the conversation or
                        // secondAction changes. promptState is captured but is not one of the
                        // keys, so the callback keeps the state object it was built with until one
                        // of those three changes.
                        onDynamicPrompt = `GapComposer$$ExternalSyntheticLambda0`(
                            dynamicPromptStatus,
                            conversation,
                            secondAction,
                            promptState,
                            20,
                        )
                        composer.updateRememberedValue(onDynamicPrompt)
                    }

                    // Same pattern: the callback is rebuilt on a new card update status or
                    // secondAction, and cardState is captured alongside them without being a key.
                    val cardUpdateChanged = composer.changed(cardUpdateStatus) or composer.changed(secondAction)
                    var onCardUpdate = composer.rememberedValue()
                    if (cardUpdateChanged || onCardUpdate === empty) {
                        onCardUpdate = ChatPageLambda31(cardUpdateStatus, secondAction, cardState, 11)
                        composer.updateRememberedValue(onCardUpdate)
                    }

                    val reviewChanged = composer.changed(reviewStatus) or
                        // The two maps are checked with changedInstance, which compares by
                        // identity, so a new map with equal contents still rebuilds the review
                        // callback. reviewStatus goes through changed, which compares by equality.
                        composer.changedInstance(firstMap) or
                        composer.changedInstance(secondMap)
                    var onReview = composer.rememberedValue()
                    if (reviewChanged || onReview === empty) {
                        onReview = `GapComposer$$ExternalSyntheticLambda0`(
                            reviewStatus,
                            firstMap,
                            secondMap,
                            reviewState,
                            21,
                        )
                        composer.updateRememberedValue(onReview)
                    }

                    // promptContext is keyed by instance and secondAction by equality. memoryState
                    // is captured without being a key.
                    val memoryChanged = composer.changedInstance(promptContext) or composer.changed(secondAction)
                    var onStoryMemory = composer.rememberedValue()
                    if (memoryChanged || onStoryMemory === empty) {
                        onStoryMemory = ChatPageLambda31(promptContext, secondAction, memoryState, 12)
                        composer.updateRememberedValue(onStoryMemory)
                    }

                    // This callback depends on storyStatus alone; storyState is captured but not
                    // checked.
                    val storyChanged = composer.changed(storyStatus)
                    var onStoryGeneration = composer.rememberedValue()
                    if (storyChanged || onStoryGeneration === empty) {
                        onStoryGeneration = ChatListLambda45(19, storyStatus, storyState)
                        composer.updateRememberedValue(onStoryGeneration)
                    }

                    // The two toggle callbacks have no keys. They are created on the first
                    // composition and then reused for the life of their slots, still holding the
                    // first toggle state objects they received.
                    var onFirstToggle = composer.rememberedValue()
                    if (onFirstToggle === empty) {
                        onFirstToggle = ChatPageLambda7(firstToggleState, 13)
                        composer.updateRememberedValue(onFirstToggle)
                    }

                    var onSecondToggle = composer.rememberedValue()
                    if (onSecondToggle === empty) {
                        onSecondToggle = ChatPageLambda7(secondToggleState, 12)
                        composer.updateRememberedValue(onSecondToggle)
                    }

                    // Unlike the other remembered callbacks, this one is later cast to a
                    // one-argument function.
                    val valueVmChanged = composer.changedInstance(vm)
                    var onVmValue = composer.rememberedValue()
                    if (valueVmChanged || onVmValue === empty) {
                        onVmValue = ChatPageLambda1(vm, 18)
                        composer.updateRememberedValue(onVmValue)
                    }

                    val fourthVmChanged = composer.changedInstance(vm)
                    var onFourthVmAction = composer.rememberedValue()
                    if (fourthVmChanged || onFourthVmAction === empty) {
                        onFourthVmAction = ChatPageLambda6(vm, 15)
                        composer.updateRememberedValue(onFourthVmAction)
                    }

                    // The remembered values come back typed as Any?, so each is cast to the
                    // function type the row expects. A slot holding a value of another type would
                    // fail its cast here.
                    UpdateStatusBubbleRow(
                        dynamicPromptStatus,
                        cardUpdateStatus,
                        reviewStatus,
                        memoryStatus,
                        storyStatus,
                        clarificationStatus,
                        chapterStatus,
                        firstFlag,
                        secondFlag,
                        thirdFlag,
                        suggestionsContent,
                        firstAction,
                        onFirstVmAction as () -> Unit,
                        onSecondVmAction as () -> Unit,
                        onThirdVmAction as () -> Unit,
                        onDynamicPrompt as () -> Unit,
                        onCardUpdate as () -> Unit,
                        onReview as () -> Unit,
                        onStoryMemory as () -> Unit,
                        onStoryGeneration as () -> Unit,
                        onFirstToggle as () -> Unit,
                        onSecondToggle as () -> Unit,
                        onVmValue as (Any?) -> Unit,
                        onFourthVmAction as () -> Unit,
                        composer,
                        805306368,
                    )
                } else {
                    // When skipped, none of the remember blocks run and the composer keeps this
                    // group's previous output.
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                // Reverses the second constructor's routing: each field is read back as the type
                // that constructor stored in it.
                val settings = promptStatusOrSettings as Settings
                val mcpManager = reviewStatusOrMcpManager as McpManager
                val hazeState = memoryStatusOrHazeState as HazeState
                val firstCallback = storyStatusOrCallback as (Any?) -> Unit
                val modifier = clarificationStatusOrModifier as Modifier
                val secondCallback = chapterStatusOrCallback as (Any?) -> Unit
                val thirdCallback = vmOrCallback as (Any?) -> Unit
                val fourthCallback = firstMapOrCallback as (Any?) -> Unit
                val firstHandler = secondMapOrHandler as (Any?, Any?) -> Unit
                val fifthCallback = promptContextOrCallback as (Any?) -> Unit
                val content = promptStateOrContent as (Any?, Any?, Any?) -> Unit
                val items = cardStateOrList as List<*>
                val sixthCallback = reviewStateOrCallback as (Any?) -> Unit
                val secondHandler = memoryStateOrHandler as (Any?, Any?) -> Unit
                val thirdAction = storyStateOrAction as () -> Unit
                val fourthAction = firstToggleStateOrAction as () -> Unit
                val fifthAction = secondToggleStateOrAction as () -> Unit
                val composer = first as GapComposer
                second as Int
                // This path makes no shouldExecute check, so ChatInput is called on every
                // invocation. Its flags are computed from 1, not from the incoming changed value.
                val changedFlags = Updater.updateChangedFlags(1)
                ChatInput(
                    chatInputState,
                    firstFlag,
                    secondFlag,
                    conversation,
                    settings,
                    mcpManager,
                    hazeState,
                    thirdFlag,
                    firstCallback,
                    modifier,
                    secondCallback,
                    thirdCallback,
                    fourthCallback,
                    firstAction,
                    firstHandler,
                    cardUpdateStatus,
                    fifthCallback,
                    content,
                    items,
                    sixthCallback,
                    secondAction,
                    secondHandler,
                    thirdAction,
                    fourthAction,
                    fifthAction,
                    composer,
                    changedFlags,
                )
                return Unit
            }
        }
    }
}
