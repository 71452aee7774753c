/*
 * Hosts the chat page layout as a composable lambda. It draws the assistant background, marked as
 * the haze source, and then a Scaffold whose top bar, bottom bar and content slots are each built
 * from a subset of the captured fields. All inputs arrive through the constructor and are only
 * forwarded, so the class holds no state of its own. Each slot body is wrapped by
 * rememberComposableLambda under its own fixed key.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dokar.sonner.ToasterState
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import me.quanebex.ai.provider.Model
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * invoke hands each field unchanged to the background or to one or more of the three slot lambdas.
 * Several fields, such as settings, conversation, hazeState, chatInputState, scope and the ChatVM
 * field, are shared between slots.
 */
class ChatPageLambda35(
    val settings: Settings,
    val hazeState: HazeState,
    val conversation: Conversation,
    val lastVisibleMessageIndex: ChapterIntentEntity,
    val availableNavigatorState: DrawerState,
    val availableNavigationTab: Boolean,
    val navController: Navigator,
    val density: MutableState<*>,
    val availableNavigator: ChatVM,
    val isSelecting: MutableState<*>,
    val selectedMessages: MutableState<*>,
    val assistantFigureError: List<*>,
    val isPlaying: (Any?, Any?) -> Unit,
    val job: Job?,
    val chatInputState: ChatInputState,
    val storyGenReplacing: Boolean,
    val isGeneratingChapter: Boolean,
    val characterCardsDraft: CharacterCardUpdateStatus,
    val toasterState: ToasterState,
    val generatingStoryMemory: Model?,
    val scope: CoroutineScope,
    val chatListState: LazyListState,
    val previousConversationLen: MutableState<*>,
    val storyMemoryDone: ComposableLambdaImpl,
    val profileClarificationStatus: ProfileClarificationStatus,
    val isQuickEditRunning: String?,
    val previousConversationLabelCache: List<*>,
    val availableNavigatorLabels: List<*>,
    val onDisable: (Any?) -> Unit,
    val onDispose: () -> Unit,
) : (Any?, Any?) -> Any? {
    /**
     * Receives the composer first and the changed bitmask second, and always returns Unit.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val composer = first as GapComposer
        val changed = second as Int
        // The decision uses the low two bits of changed. With changed = 2, (2 and 3) != 2 is false
        // and 2 and 1 = 0. With changed = 1, the arguments are true and 1.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // hazeSource(hazeState) makes this background the content that haze effects sharing
            // the same HazeState can blur. The same hazeState is also passed into the bottom bar
            // and content lambdas, which draw over it.
            AssistantBackground(settings, Modifier.hazeSource(hazeState), composer, 0)
            // Transparent scaffold over the assistant background; other slots keep their defaults.
            Scaffold(
                null,
                rememberComposableLambda(
                    -339848114,
                    ChatPageLambda67(
                        settings,
                        conversation,
                        lastVisibleMessageIndex,
                        availableNavigatorState,
                        availableNavigationTab,
                        navController,
                        density,
                        availableNavigator,
                        isSelecting,
                        selectedMessages,
                        assistantFigureError,
                        isPlaying,
                    ),
                    composer,
                ),
                rememberComposableLambda(
                    -95652243,
                    ChatPageLambda68(
                        job,
                        availableNavigator,
                        conversation,
                        chatInputState,
                        storyGenReplacing,
                        settings,
                        hazeState,
                        isGeneratingChapter,
                        characterCardsDraft,
                        toasterState,
                        generatingStoryMemory,
                        scope,
                        chatListState,
                        previousConversationLen,
                        storyMemoryDone,
                        profileClarificationStatus,
                    ),
                    composer,
                ),
                null,
                null,
                0,
                Color.Transparent,
                0L,
                null,
                rememberComposableLambda(
                    622092003,
                    ChatPageLambda69(
                        conversation,
                        chatListState,
                        job,
                        isQuickEditRunning,
                        previousConversationLabelCache,
                        settings,
                        hazeState,
                        availableNavigatorLabels,
                        onDisable,
                        onDispose,
                        availableNavigator,
                        chatInputState,
                        scope,
                        navController,
                        isSelecting,
                        toasterState,
                    ),
                    composer,
                ),
                composer,
                806879664,
                441,
            )
        } else {
            // When skipped, neither the background nor the Scaffold runs again, and the earlier
            // output stays in place.
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
