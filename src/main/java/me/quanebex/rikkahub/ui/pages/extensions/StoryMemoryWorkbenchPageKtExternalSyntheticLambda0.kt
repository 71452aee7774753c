package me.quanebex.rikkahub.ui.pages.extensions

import androidx.datastore.core.`FileWriteScope$writeData$2`
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.`ChatService$endCurrentChapter$1`
import me.quanebex.rikkahub.service.ConversationSession

// One class shared by several workbench actions; the class id picks the action.
@OptIn(ExperimentalUuidApi::class)
public class `StoryMemoryWorkbenchPageKt$$ExternalSyntheticLambda0`(
    @JvmField val `f$0`: StoryMemoryWorkbenchVM,
    @JvmField val `f$1`: String?,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val storyMemoryWorkbenchVM = `f$0`
        val str = `f$1`
        // Ids 0 to 3 pick an action; any other id cancels the scan exactly as id 3 does.
        when (`$r8$classId`) {
            0 -> {
                if (str != null && !str.isBlank()) {
                    // An id that fails to parse gives a null uuid, so the action is dropped
                    // without an error.
                    val uuid = runCatching { Uuid.parse(str) }.getOrNull()
                    if (uuid != null) {
                        val chatService: ChatService = storyMemoryWorkbenchVM.chatService
                        val conversationSession: ConversationSession = chatService.getOrCreateSession(uuid)
                        // Only one story memory scan may run per conversation
                        if (!conversationSession.isStoryMemoryScanning) {
                            // The launched job is stored on the session, replacing any earlier
                            // reference there.
                            conversationSession.storyMemoryScanJob = chatService.launchWithConversationReference(
                                uuid,
                                `FileWriteScope$writeData$2`(conversationSession, chatService, uuid, null, 6)
                            )
                        }
                    }
                }
                return Unit
            }
            1 -> {
                val uuid = runCatching { Uuid.parse(str ?: "") }.getOrNull()
                if (uuid != null) {
                    val chatService: ChatService = storyMemoryWorkbenchVM.chatService
                    val conversationSession: ConversationSession = chatService.getOrCreateSession(uuid)
                    // Ending a chapter is not gated by the scanning flag, and its job is not kept
                    // on the session.
                    chatService.launchWithConversationReference(
                        uuid,
                        `ChatService$endCurrentChapter$1`(conversationSession, chatService, uuid, null)
                    )
                }
                return Unit
            }
            2 -> {
                val uuid = runCatching { Uuid.parse(str ?: "") }.getOrNull()
                if (uuid != null) {
                    // No scanning check is made here before scanAllCharacters is called.
                    storyMemoryWorkbenchVM.chatService.scanAllCharacters(uuid)
                }
                return Unit
            }
            3 -> {
                storyMemoryWorkbenchVM.cancelCurrentConversationScan(str)
                return Unit
            }
            else -> {
                // This branch matches id 3, so adding a new id needs its own branch to avoid
                // cancelling the scan by accident.
                storyMemoryWorkbenchVM.cancelCurrentConversationScan(str)
                return Unit
            }
        }
    }
}
