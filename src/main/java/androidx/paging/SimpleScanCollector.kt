/*
 * Implements a single FlowCollector whose emit runs one of fifteen numbered branches or a
 * fallback, chosen by classId. Some branches are flow operators (scan, running reduce,
 * distinct-by-key, drop-while, emitting under another context). Others react to app and Compose
 * values: interactions, scene transitions, message chunks, scroll positions, TTS playback, error
 * lists and audio chunks. Each constructor fills the same three untyped slots, and emit casts them
 * to whatever its branch expects, so the classId and the slot types must match or the first value
 * fails with a ClassCastException. Branches keep state across values in Ref holders or
 * caller-owned collections, so one instance serves one collection.
 */
@file:OptIn(ExperimentalUuidApi::class)

package androidx.paging

import androidx.collection.MutableObjectFloatMap
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.gestures.AnchoredDragFinishedSignal
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.FloatingActionButtonElevationAnimatable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation3.scene.Scene
import androidx.navigation3.ui.AnimatedSceneKey
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import io.ktor.server.sse.DefaultServerSSESession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.DistinctFlowImpl
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.launch
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.merge
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.handleMessageChunk
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.ChatError
import me.quanebex.rikkahub.ui.hooks.CustomTtsStateImpl
import me.quanebex.rikkahub.utils.JsonInstant
import me.quanebex.rikkahub.utils.extractQuotedContentAsText
import me.quanebex.rikkahub.web.dto.ConversationDto
import me.quanebex.rikkahub.web.dto.ConversationNodeUpdateEvent
import me.quanebex.rikkahub.web.dto.ConversationSnapshotEvent
import me.quanebex.rikkahub.web.dto.ErrorEvent
import me.quanebex.rikkahub.web.routes.ConversationStreamPayload
import me.quanebex.rikkahub.web.routes.NodeDiff
import me.quanebex.tts.model.AudioChunk
import java.io.ByteArrayOutputStream
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.internal.NULL as FLOW_NULL

/**
 * Shared flow collector; [classId] selects which collecting behaviour [emit] runs
 * and how the three captured values are interpreted.
 */
@Suppress("UNCHECKED_CAST")
class `FlowExtKt$simpleScan$1$1` : FlowCollector<Any?> {
    /**
     * Set once by the constructor. Emit branches on it: values 0 to 14 pick named behaviours, and
     * any other value falls through to the audio-chunk branch.
     */
    @JvmField
    val classId: Int

    /**
     * The meaning of each slot depends on the branch. For branch 0 this slot is an ObjectRef
     * accumulator, but for branch 9 it is a CoroutineContext and for branch 14 a conversation
     * Uuid.
     */
    @JvmField
    val `$accumulator`: Any?

    @JvmField
    val `$operation`: Any?

    @JvmField
    val `$$this$flow`: Any?

    constructor(collector: FlowCollector<Any?>, context: CoroutineContext) {
        // Prepares branch 9. The thread context elements of the context are computed once here
        // rather than on every value, and the collector's emit is wrapped as a suspend lambda.
        classId = 9
        `$accumulator` = context
        `$operation` = threadContextElements(context)
        `$$this$flow` = { item: Any? -> collector.emit(item) } as suspend (Any?) -> Unit
    }

    /**
     * The argument order differs from the other generic constructors: operation, then the
     * accumulator ref, then downstream. Check which slot each argument lands in before reusing it.
     */
    constructor(operation: Any?, accumulator: Ref.ObjectRef<*>, downstream: Any?, classId: Int) {
        this.classId = classId
        `$operation` = operation
        `$accumulator` = accumulator
        `$$this$flow` = downstream
    }

    /**
     * Prepares the drop-while behaviour of branch 8. The matched flag should start false so that
     * the predicate is consulted until it first fails.
     */
    constructor(matched: Ref.BooleanRef, collector: FlowCollector<Any?>, predicate: suspend (Any?) -> Boolean) {
        classId = 8
        `$accumulator` = matched
        `$$this$flow` = collector
        `$operation` = predicate
    }

    /**
     * Fills the same slots as the neighbouring constructors, but takes the downstream collector
     * first.
     */
    constructor(collector: FlowCollector<*>, accumulator: Any?, operation: Any?, classId: Int) {
        this.classId = classId
        `$$this$flow` = collector
        `$accumulator` = accumulator
        `$operation` = operation
    }

    constructor(accumulator: Any?, operation: Any?, downstream: Any?, classId: Int) {
        this.classId = classId
        `$accumulator` = accumulator
        `$operation` = operation
        `$$this$flow` = downstream
    }

    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> {
                // scan: fold the value into the accumulator and emit the new accumulator
                val accumulator = `$accumulator` as Ref.ObjectRef<Any?>
                // The ref is updated before emitting, so the next value folds onto the new total.
                // Example: start 1, a sum operation and values 2 then 3 emit 3, then 6.
                accumulator.element = (`$operation` as suspend (Any?, Any?) -> Any?)(accumulator.element, value)
                (`$$this$flow` as FlowCollector<Any?>).emit(accumulator.element)
            }
            1 -> {
                val transition = `$operation` as Transition<*>
                // The predicate is read from the state on every value, so replacing it takes
                // effect on the next value. A false value yields false without calling the
                // predicate.
                val predicate = (`$$this$flow` as MutableState<(Any?, Any?) -> Boolean>).value
                (`$accumulator` as ProduceStateScope<Boolean>).value =
                    if (value as Boolean) predicate.invoke(transition.currentState, transition.targetState) else false
            }
            2 -> {
                // cancel the previous run before restarting with the latest input
                val previousJob = `$accumulator` as Ref.ObjectRef<Job?>
                previousJob.element?.let {
                    // Cancelling and then joining makes the old block finish completely before the
                    // new one starts, so two blocks never run at once.
                    it.cancel(AnchoredDragFinishedSignal())
                    it.join()
                }
                val scope = `$operation` as CoroutineScope
                val block = `$$this$flow` as suspend (Any?) -> Unit
                // UNDISPATCHED runs the block on the current thread up to its first suspension.
                // The job is kept so that the next value can cancel it.
                previousJob.element = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    block(value)
                }
            }
            3 -> {
                val interactions = `$accumulator` as ArrayList<Interaction>
                // Enter, Focus and Press add themselves. Their counterparts remove the interaction
                // they reference, so the list holds only interactions still in progress. Other
                // interaction types leave the list unchanged.
                when (val interaction = value as Interaction) {
                    is HoverInteraction.Enter -> interactions.add(interaction)
                    is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                    is FocusInteraction.Focus -> interactions.add(interaction)
                    is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                    is PressInteraction.Press -> interactions.add(interaction)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                }
                // The most recent active interaction drives the elevation. This is null once all
                // have ended, for example after Press and then its Release.
                val lastInteraction = interactions.lastOrNull()
                val animatable = `$$this$flow` as FloatingActionButtonElevationAnimatable
                (`$operation` as CoroutineScope).launch {
                    // The animation is launched rather than awaited, so emit returns at once while
                    // the animation runs in the given scope.
                    animatable.animateElevation(to = lastInteraction)
                }
            }
            4 -> {
                // drop every scene entry except the one of the current target scene
                val targetKey = AnimatedSceneKey((`$accumulator` as Transition<Scene<*>>).targetState)
                val scenes = `$operation` as SnapshotStateMap<AnimatedSceneKey, *>
                // The keys are copied to a list first, so removing entries from the map does not
                // disturb the iteration.
                for (key in scenes.keys.toList()) {
                    if (key != targetKey) {
                        scenes.remove(key)
                    }
                }
                val zIndices = `$$this$flow` as MutableObjectFloatMap<AnimatedSceneKey>
                // The z-index map is trimmed to the same single key, so both maps track only the
                // target scene.
                zIndices.removeIf { key, _ -> key != targetKey }
            }
            5 -> {
                // running reduce: the first value seeds the accumulator
                val accumulator = `$accumulator` as Ref.ObjectRef<Any?>
                val current = accumulator.element
                // Example: values 4, 2 and 9 with a max operation emit 4 (the first value is
                // stored as is), then 4, then 9.
                accumulator.element = if (current === NULL) {
                    value
                } else {
                    (`$operation` as suspend (Any?, Any?) -> Any?)(current, value)
                }
                (`$$this$flow` as FlowCollector<Any?>).emit(accumulator.element)
            }
            6 -> {
                val collector = `$$this$flow` as FlowCollector<Any?>
                // The connection block runs through performSuspending on the database, and its
                // result is emitted downstream, once for each upstream value.
                val result = performSuspending(
                    `$accumulator` as RoomDatabase,
                    true,
                    false,
                    `$operation` as (SQLiteConnection) -> Any?
                )
                collector.emit(result)
            }
            7 -> {
                val previousKey = `$accumulator` as Ref.ObjectRef<Any?>
                val distinct = `$operation` as DistinctFlowImpl<Any?>
                val key = distinct.keySelector(value)
                val previous = previousKey.element
                // FLOW_NULL marks that no key has been seen yet, so the first value always passes.
                // After that, a value passes only when its key is not equivalent to the last
                // stored key. Example: keys a, a, b emit the first and third values.
                if (previous === FLOW_NULL || !distinct.areEquivalent(previous, key)) {
                    previousKey.element = key
                    (`$$this$flow` as FlowCollector<Any?>).emit(value)
                }
            }
            8 -> {
                val collector = `$$this$flow` as FlowCollector<Any?>
                val matched = `$accumulator` as Ref.BooleanRef
                // Once the predicate has failed, every later value passes without calling it.
                // Example: predicate x < 3 over 1, 2, 5, 1 emits 5 and then 1.
                if (matched.element) {
                    collector.emit(value)
                } else if (!(`$operation` as suspend (Any?) -> Boolean)(value)) {
                    matched.element = true
                    collector.emit(value)
                }
            }
            9 -> {
                // Emits through the wrapped collector under the stored context and its precomputed
                // thread context elements, without dispatching.
                withContextUndispatched(
                    `$accumulator` as CoroutineContext,
                    value,
                    `$operation` as Any,
                    `$$this$flow` as suspend (Any?) -> Unit
                )
            }
            10 -> {
                val chunk = value as MessageChunk
                val messages = `$accumulator` as Ref.ObjectRef<List<UIMessage>>
                // Folds the chunk into the running message list for the given model. The list
                // lives in the ref, so the next chunk builds on this result.
                messages.element = messages.element.handleMessageChunk(chunk, `$operation` as Model)
                val usage = chunk.usage
                if (usage != null) {
                    // attach the chunk's usage to the last message
                    messages.element = messages.element.mapIndexed { index, message ->
                        if (index == messages.element.lastIndex) {
                            // The chunk's usage is merged into what the last message already
                            // holds. Earlier messages are kept unchanged.
                            message.copy(usage = message.usage.merge(usage))
                        } else {
                            message
                        }
                    }
                }
                (`$$this$flow` as suspend (List<UIMessage>) -> Unit)(messages.element)
            }
            11 -> {
                val listState = `$$this$flow` as LazyListState
                val index = (value as Number).toInt()
                // Only a positive index searches for a provider. Zero or a negative index goes
                // straight to the top.
                if (index > 0) {
                    // Takes, in the map's iteration order, the last entry whose number is below
                    // the index. Example: entries A→0 and B→5 give B for index 7 and A for index
                    // 3.
                    val entry = (`$accumulator` as Map<Uuid, Number>).entries.lastOrNull { index > it.value.toInt() }
                    val providerIndex = (`$operation` as ArrayList<ProviderSetting>).indexOfFirst {
                        it.id == entry?.key
                    }
                    if (providerIndex >= 0) {
                        // Returning skips the reset below. If no entry matched, or its id is not
                        // in the provider list, the list snaps to the first item instead.
                        listState.animateScrollToItem(providerIndex)
                        return
                    }
                }
                listState.requestScrollToItem(0, 0)
            }
            12 -> {
                val settings = `$operation` as MutableState<Settings>
                // Nothing is spoken unless auto-play after generation is enabled and the last
                // current message comes from the assistant.
                if (settings.value.displaySetting.autoPlayTTSAfterGeneration) {
                    val message = (`$$this$flow` as MutableState<Conversation>).value.currentMessages.lastOrNull()
                    if (message != null && message.role == MessageRole.ASSISTANT) {
                        var text = message.toText()
                        // When only quoted text should be read and the message contains quoted
                        // content, that content replaces the full text. Otherwise the whole
                        // message is spoken.
                        if (settings.value.displaySetting.ttsOnlyReadQuoted) {
                            val quoted = text.extractQuotedContentAsText()
                            if (quoted != null) {
                                text = quoted
                            }
                        }
                        // Blank text is never passed to speech.
                        if (text.isNotBlank()) {
                            (`$accumulator` as CustomTtsStateImpl).speak(text)
                        }
                    }
                }
            }
            // Delegated to the payload overload, which reads the SSE session and both refs from
            // the slots.
            13 -> emit(value as ConversationStreamPayload)
            14 -> {
                val collector = `$$this$flow` as FlowCollector<Any?>
                val conversationId = `$accumulator` as Uuid
                val seenErrorIds = `$operation` as Set<Uuid>
                // Keeps errors for this conversation whose ids are not in the given set, and maps
                // a missing message to an empty string. The list is emitted even when it is empty.
                val errorMessages = (value as List<ChatError>).asSequence()
                    .filter { it.conversationId == conversationId && it.id !in seenErrorIds }
                    .map { it.error.message ?: "" }
                    .toList()
                collector.emit(errorMessages)
            }
            else -> {
                val chunk = value as AudioChunk
                val format = `$accumulator` as Ref.ObjectRef<Any?>
                // Format and sample rate are taken from the first chunk that arrives while each
                // ref is still null. Later chunks only append their bytes to the stream.
                if (format.element == null) {
                    format.element = chunk.format
                }
                val sampleRate = `$operation` as Ref.ObjectRef<Any?>
                if (sampleRate.element == null) {
                    sampleRate.element = chunk.sampleRate
                }
                (`$$this$flow` as ByteArrayOutputStream).write(chunk.data)
            }
        }
    }

    suspend fun emit(payload: ConversationStreamPayload) {
        // Each Conversation payload is sent as a node update or a full snapshot. The two refs keep
        // the last sent conversation and the running sequence number between calls.
        val session = `$$this$flow` as DefaultServerSSESession
        val lastConversation = `$accumulator` as Ref.ObjectRef<ConversationDto?>
        val sequence = `$operation` as Ref.LongRef
        when (payload) {
            is ConversationStreamPayload.Conversation -> {
                // The sequence rises once for every conversation payload, before the event type is
                // chosen, so updates and snapshots share one counter. Error events carry no
                // sequence number.
                sequence.element += 1L
                val conversation = payload.value
                // a single changed node can be sent as an update, anything else needs a full snapshot
                val diff: NodeDiff? = run {
                    val previous = lastConversation.element
                    // A snapshot is forced when there is no previous conversation, when it is a
                    // different conversation, when any conversation-level field changed, or when
                    // the message list shrank.
                    if (previous == null ||
                        previous.id != conversation.id ||
                        previous.assistantId != conversation.assistantId ||
                        previous.createAt != conversation.createAt ||
                        previous.title != conversation.title ||
                        previous.chatSuggestions != conversation.chatSuggestions ||
                        previous.isPinned != conversation.isPinned ||
                        previous.customSystemPrompt != conversation.customSystemPrompt ||
                        previous.modeInjectionIds != conversation.modeInjectionIds ||
                        previous.lorebookIds != conversation.lorebookIds ||
                        previous.dynamicPromptStates != conversation.dynamicPromptStates ||
                        previous.messages.size > conversation.messages.size
                    ) {
                        return@run null
                    }
                    var changedIndex = -1
                    val count = max(previous.messages.size, conversation.messages.size)
                    // Compares messages position by position up to the longer list. A position
                    // beyond the previous list compares as null, so an appended message counts as
                    // a change at its index.
                    for (index in 0 until count) {
                        if (previous.messages.getOrNull(index) != conversation.messages.getOrNull(index)) {
                            // A second differing position means more than one node changed, which
                            // a single node update cannot express.
                            if (changedIndex != -1) {
                                return@run null
                            }
                            changedIndex = index
                        }
                    }
                    // Identical message lists also produce a snapshot rather than an empty update.
                    if (changedIndex == -1) {
                        return@run null
                    }
                    // Example: the previous conversation has 3 messages and the new one has 4,
                    // with only index 3 different. Then changedIndex is 3, and the update carries
                    // that message and index.
                    conversation.messages.getOrNull(changedIndex)?.let { NodeDiff(changedIndex, it) }
                }
                if (diff != null) {
                    val node = diff.node
                    val event = ConversationNodeUpdateEvent(
                        seq = sequence.element,
                        conversationId = conversation.id,
                        nodeId = node.id,
                        nodeIndex = diff.nodeIndex,
                        node = node,
                        updateAt = conversation.updateAt,
                        isGenerating = conversation.isGenerating
                    )
                    val json = JsonInstant.encodeToString(ConversationNodeUpdateEvent.serializer(), event)
                    session.send(json, "node_update")
                } else {
                    val event = ConversationSnapshotEvent(
                        seq = sequence.element,
                        conversation = conversation
                    )
                    val json = JsonInstant.encodeToString(ConversationSnapshotEvent.serializer(), event)
                    session.send(json, "snapshot")
                }
                // Stored after sending, so the next payload is compared with what the client last
                // received.
                lastConversation.element = conversation
            }
            is ConversationStreamPayload.BatchErrors -> {
                // Each message becomes its own error event, sent in list order.
                for (message in payload.messages) {
                    val event = ErrorEvent(message = message)
                    val json = JsonInstant.encodeToString(ErrorEvent.serializer(), event)
                    session.send(json, "error")
                }
            }
        }
    }
}
