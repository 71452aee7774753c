/*
 * Acts as a (GapComposer, Int) callback. When the composer allows execution, it reads the current
 * value of each held MutableState, builds or reuses five callbacks bound to vm, and calls
 * ChatPageContent; otherwise it skips the whole group. Reading the states inside invoke ties each
 * run to them, so a change to any of them can bring the block back. The callbacks are kept in the
 * composer's remembered slots in a fixed order, so the five remember steps must run in the same
 * sequence every time.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import kotlin.reflect.KFunction
import kotlinx.coroutines.Job
import me.quanebex.ai.provider.Model
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.model.ClarificationAgentState
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.ChapterProgressStatus
import me.quanebex.rikkahub.service.CharacterCardReviewStatus
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.DynamicPromptUpdateStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.service.StoryGenerationStatus
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * Holds state containers rather than plain values, so each invoke sees the latest data. vm,
 * chatInputState, drawerState, navigator and lazyListState are forwarded as they are. classId only
 * decides the boolean passed in ChatPageContent's first flag slot.
 */
internal class ChatPageContentLambda(
	private val vm: ChatVM,
	private val chatInputState: ChatInputState,
	private val drawerState: DrawerState,
	private val navigator: Navigator,
	private val lazyListState: LazyListState,
	private val jobState: MutableState<Job?>,
	private val textState: MutableState<String?>,
	private val listState: MutableState<List<*>>,
	private val dynamicPromptStatusState: MutableState<DynamicPromptUpdateStatus?>,
	private val characterCardUpdateState: MutableState<CharacterCardUpdateStatus?>,
	private val characterCardReviewState: MutableState<CharacterCardReviewStatus?>,
	private val storyMemoryUpdateState: MutableState<StoryMemoryUpdateStatus?>,
	private val storyGenerationState: MutableState<StoryGenerationStatus?>,
	private val profileClarificationState: MutableState<ProfileClarificationStatus?>,
	private val clarificationAgentState: MutableState<ClarificationAgentState>,
	private val chapterProgressState: MutableState<ChapterProgressStatus?>,
	private val chapterIntentState: MutableState<ChapterIntentEntity?>,
	private val list1State: MutableState<List<*>>,
	private val settingsState: MutableState<Settings>,
	private val conversationState: MutableState<Conversation?>,
	private val flagState: MutableState<Boolean>,
	private val modelState: MutableState<Model?>,
	private val list2State: MutableState<List<*>>,
	private val classId: Int
) : Function2<GapComposer, Int, Any?> {

    override fun invoke(
        composer: GapComposer,
        intVal: Int
    ): Any? {
        // The second argument is false only when the two low bits of intVal equal 2, and intVal
        // and 1 supplies the first. For example, intVal 2 gives (0, false) and intVal 3 gives (1,
        // true).
        if (composer.shouldExecute(intVal and 1, (intVal and 3) != 2)) {
            // These reads happen on every execution rather than when the object is built, so the
            // next run sees any later change to these states.
            val job = jobState.value
			val text = textState.value
			val list = listState.value
			val dynamicPromptStatus = dynamicPromptStatusState.value
			val characterCardUpdate = characterCardUpdateState.value
			val characterCardReview = characterCardReviewState.value
			val storyMemoryUpdate = storyMemoryUpdateState.value
			val storyGeneration = storyGenerationState.value
			val profileClarification = profileClarificationState.value
			val clarificationAgent = clarificationAgentState.value
			val chapterProgress = chapterProgressState.value
			val chapterIntent = chapterIntentState.value
			val list1 = list1State.value
			val settings = settingsState.value
			val conversation = conversationState.value
			// flagState feeds the boolean after lazyListState, not the earlier flag slot, which
			// gets classId == 0.
			val flag = flagState.value
			val model = modelState.value
			val list2 = list2State.value
            // A new reference is built and stored when changedInstance reports a different vm than
            // last time, or when the slot is still Empty on a first run. Otherwise the stored one
            // is reused, so ChatPageContent receives the same callback object.
            val changedVal = composer.changedInstance(vm)
            var rememberedValue = composer.rememberedValue()
            if (changedVal or (rememberedValue == Composer.Companion.Empty)) {
                rememberedValue = vm::updateStoryTimeAndLocation
                composer.updateRememberedValue(rememberedValue)
            }
            // This callback is stored as a KFunction and cast to Function2<String, String, Unit>
            // only at the call site.
            val onUpdateStoryTimeAndLocation = rememberedValue as KFunction<*>
            // Each block below takes the next remembered slot in turn. Removing, reordering or
            // conditionally running one would make later blocks read a slot written by another
            // block and fail their casts.
            val changedVal2 = composer.changedInstance(vm)
            var rememberedValue2 = composer.rememberedValue()
            if (changedVal2 or (rememberedValue2 == Composer.Companion.Empty)) {
                // The lambda forwards the message argument to vm.forkMessage unchanged.
                rememberedValue2 = { message: Any? -> vm.forkMessage(message) }
                composer.updateRememberedValue(rememberedValue2)
            }
            val onForkMessage = rememberedValue2 as Function1<Any?, Unit>
            val changedVal3 = composer.changedInstance(vm)
            var rememberedValue3 = composer.rememberedValue()
            if (changedVal3 or (rememberedValue3 == Composer.Companion.Empty)) {
                rememberedValue3 = { vm.sendMessageNow() }
                composer.updateRememberedValue(rememberedValue3)
            }
            val onSendMessageNow = rememberedValue3 as Function0<Unit>
            val changedVal4 = composer.changedInstance(vm)
            var rememberedValue4 = composer.rememberedValue()
            if (changedVal4 or (rememberedValue4 == Composer.Companion.Empty)) {
                rememberedValue4 = { vm.sendMessageLater() }
                composer.updateRememberedValue(rememberedValue4)
            }
            val onSendMessageLater = rememberedValue4 as Function0<Unit>
            val changedVal5 = composer.changedInstance(vm)
            var rememberedValue5 = composer.rememberedValue()
            if (changedVal5 or (rememberedValue5 == Composer.Companion.Empty)) {
                rememberedValue5 = { vm.generateSuggestion() }
                composer.updateRememberedValue(rememberedValue5)
            }
            val onGenerateSuggestion = rememberedValue5 as Function0<Unit>
            // The last mask is Model.$stable moved six bits left, so a value of 1 becomes 64. The
            // mask before it is 0.
            val i = Model.`$stable` shl 6
            // classId 0 comes from the call site that passes true; every other id passes false
            ChatPageContent(
                chatInputState,
                job,
                text,
                list,
                dynamicPromptStatus,
                characterCardUpdate,
                characterCardReview,
                storyMemoryUpdate,
                storyGeneration,
                profileClarification,
                clarificationAgent,
                chapterProgress,
                chapterIntent,
                list1,
                settings,
                classId == 0,
                conversation,
                drawerState,
                navigator,
                vm,
                lazyListState,
                flag,
                model,
                list2,
                onForkMessage,
                onSendMessageNow,
                onSendMessageLater,
                onGenerateSuggestion,
                onUpdateStoryTimeAndLocation as Function2<String, String, Unit>,
                composer,
                0,
                i
            )
        } else {
            // Skipping to the group end keeps the composer's slot position in step with a run that
            // did execute, so the remembered callbacks stay where the next execution expects them.
            composer.skipToGroupEnd()
        }
        // Unit only fills the Any? result; no data comes back.
        return Unit
    }
}
