package me.quanebex.rikkahub.ui.pages.extensions

import io.ktor.http.`CookieKt$$ExternalSyntheticLambda2`
import io.ktor.server.auth.jwt.normalizeStoryTimeText
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.`ChatService$maintainStoryTimeline$job$1`
import me.quanebex.rikkahub.service.`ChatService$resetAndScanStoryMemory$1`
import me.quanebex.rikkahub.service.ConversationSession

// One class shared by several workbench callbacks; the class id picks the action.
@OptIn(ExperimentalUuidApi::class)
public class `StoryMemoryWorkbenchPageKt$$ExternalSyntheticLambda1`(
    @JvmField val `f$0`: StoryMemoryWorkbenchVM,
    @JvmField val `f$1`: String?,
    @JvmField val `$r8$classId`: Int,
) : (Any?) -> Any? {

    override fun invoke(obj: Any?): Any? {
        val storyMemoryWorkbenchVM = `f$0`
        val str = `f$1`
        // Each id expects its own argument type: a card, a String, a Boolean or a Set. Any other
        // type throws ClassCastException.
        when (`$r8$classId`) {
            0 -> {
                val it = obj as CharacterCard
                // Ids 0, 3 and 4 pass the same card with selectors 0, 1 and 2 respectively.
                storyMemoryWorkbenchVM.updateConversation(str, `StoryMemoryWorkbenchVM$$ExternalSyntheticLambda1`(it, 0))
                return Unit
            }
            1 -> {
                val newGoal = obj as String
                // The goal text is passed on without a blank check; only the conversation id is
                // validated.
                val uuid = runCatching { Uuid.parse(str ?: "") }.getOrNull()
                if (uuid != null) {
                    storyMemoryWorkbenchVM.chatService.setCurrentChapterGoal(uuid, newGoal)
                }
                return Unit
            }
            2 -> {
                val checked = obj as Boolean
                storyMemoryWorkbenchVM.updateConversation(str, `CookieKt$$ExternalSyntheticLambda2`(6, checked))
                return Unit
            }
            3 -> {
                val it = obj as CharacterCard
                storyMemoryWorkbenchVM.updateConversation(str, `StoryMemoryWorkbenchVM$$ExternalSyntheticLambda1`(it, 1))
                return Unit
            }
            4 -> {
                val it = obj as CharacterCard
                storyMemoryWorkbenchVM.updateConversation(str, `StoryMemoryWorkbenchVM$$ExternalSyntheticLambda1`(it, 2))
                return Unit
            }
            5 -> {
                val checked = obj as Boolean
                if (str != null && !str.isBlank()) {
                    val uuid = runCatching { Uuid.parse(str) }.getOrNull()
                    if (uuid != null) {
                        val chatService: ChatService = storyMemoryWorkbenchVM.chatService
                        val conversationSession: ConversationSession = chatService.getOrCreateSession(uuid)
                        // Timeline maintenance is skipped while a scan runs, and its job takes the
                        // same storyMemoryScanJob slot as a scan.
                        if (!conversationSession.isStoryMemoryScanning) {
                            conversationSession.storyMemoryScanJob = chatService.launchWithConversationReference(
                                uuid,
                                `ChatService$maintainStoryTimeline$job$1`(conversationSession, chatService, uuid, checked, null)
                            )
                        }
                    }
                }
                return Unit
            }
            6 -> {
                // Element types are not checked here; the set is handed on as is.
                val enabledCardIds = obj as Set<*>
                if (str != null && !str.isBlank()) {
                    val uuid = runCatching { Uuid.parse(str) }.getOrNull()
                    if (uuid != null) {
                        val chatService: ChatService = storyMemoryWorkbenchVM.chatService
                        if (!chatService.getOrCreateSession(uuid).isStoryMemoryScanning) {
                            // This runs on appScope rather than launchWithConversationReference,
                            // and its job is not kept on the session. The scanning check is the
                            // only guard.
                            chatService.appScope.launch(
                                block = `ChatService$resetAndScanStoryMemory$1`(chatService, uuid, enabledCardIds, null)
                            )
                        }
                    }
                }
                return Unit
            }
            else -> {
                val rawStoryTime = obj as String
                // A blank story time is ignored rather than clearing the stored start time.
                if (str != null && !str.isBlank() && !rawStoryTime.isBlank()) {
                    val uuid = runCatching { Uuid.parse(str) }.getOrNull()
                    if (uuid != null) {
                        // Both fields receive the same normalised text, so a later comparison
                        // between them sees matching formats.
                        val normalizedStoryTime = normalizeStoryTimeText(rawStoryTime)
                        val chatService: ChatService = storyMemoryWorkbenchVM.chatService
                        // This throws ClassCastException if the session state does not hold a
                        // Conversation.
                        val conversation = chatService.getOrCreateSession(uuid).state.value as Conversation
                        val currentStoryTime = conversation.currentStoryTime
                        // The current story time is only initialised when it is still blank
                        chatService.updateConversation(
                            uuid,
                            conversation.copy(
                                storyStartTime = normalizedStoryTime,
                                currentStoryTime = if (currentStoryTime.isBlank()) normalizedStoryTime else currentStoryTime
                            )
                        )
                    }
                }
                return Unit
            }
        }
    }
}
