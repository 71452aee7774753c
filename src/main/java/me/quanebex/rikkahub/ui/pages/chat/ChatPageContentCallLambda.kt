/*
 * Holds every argument of one ChatPageContent call and replays that call each time it is invoked
 * with a composer. The held values are passed through unchanged. Only the two trailing int masks
 * are worked out on each call, by running a constant 1 and the stored intVal through
 * Updater.updateChangedFlags. Because it has the (GapComposer, Int) -> Any? shape, whoever holds
 * it can run ChatPageContent again without keeping the caller's local variables.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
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
 * The property order matches ChatPageContent's parameter order one to one, so invoke can forward
 * them by position. Adding or reordering a ChatPageContent parameter means changing this list in
 * the same way. intVal is kept only as the source of the second mask.
 */
internal class ChatPageContentCallLambda(
	private val chatInputState: ChatInputState,
	private val job: Job?,
	private val text: String?,
	private val list: List<*>,
	private val dynamicPromptStatus: DynamicPromptUpdateStatus?,
	private val characterCardUpdate: CharacterCardUpdateStatus?,
	private val characterCardReview: CharacterCardReviewStatus?,
	private val storyMemoryUpdate: StoryMemoryUpdateStatus?,
	private val storyGeneration: StoryGenerationStatus?,
	private val profileClarification: ProfileClarificationStatus?,
	private val clarificationAgent: ClarificationAgentState,
	private val chapterProgress: ChapterProgressStatus?,
	private val chapterIntent: ChapterIntentEntity?,
	private val list1: List<*>,
	private val settings: Settings,
	private val flag: Boolean,
	private val conversation: Conversation?,
	private val drawerState: DrawerState,
	private val navigator: Navigator,
	private val vm: ChatVM,
	private val lazyListState: LazyListState,
	private val flag1: Boolean,
	private val model: Model?,
	private val list2: List<*>,
	private val onForkMessage: Function1<Any?, Unit>,
	private val onSendMessageNow: Function0<Unit>,
	private val onSendMessageLater: Function0<Unit>,
	private val onGenerateSuggestion: Function0<Unit>,
	private val onUpdateStoryTimeAndLocation: Function2<String, String, Unit>,
	changed: Int,
	private val intVal: Int
) : Function2<GapComposer, Int, Any?> {

    /**
     * The incoming changedFlags is not consulted, so every replay forwards the same masks whatever
     * value the caller passes.
     */
    override fun invoke(
        composer: GapComposer,
        changedFlags: Int
    ): Any? {
        // The first mask always comes from the constant 1, not from intVal or changedFlags.
        val defaultsChanged = Updater.updateChangedFlags(1)
        val defaultsChanged2 = Updater.updateChangedFlags(intVal)
        // The arguments go in declaration order, then the composer, then the two masks. Swapping
        // same-typed neighbours such as list, list1 and list2, or flag and flag1, would still
        // compile but would feed the wrong data.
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
            flag,
            conversation,
            drawerState,
            navigator,
            vm,
            lazyListState,
            flag1,
            model,
            list2,
            onForkMessage,
            onSendMessageNow,
            onSendMessageLater,
            onGenerateSuggestion,
            onUpdateStoryTimeAndLocation,
            composer,
            defaultsChanged,
            defaultsChanged2
        )
        // Unit only fills the Any? result required by Function2; the call carries no data back.
        return Unit
    }
}
