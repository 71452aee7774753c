/*
 * Routes one of six ChatVM operations through a two-argument function object. invoke casts its two
 * arguments to the types the selected branch needs. It then calls the chat service against the
 * view model's current conversation id, except id 1, which composes UpdateCard. Two branches feed
 * updateCharacterCardReviewDraft with an Accept action and differ only in the last
 * ChatServiceLambda11 argument.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import java.util.Locale
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.service.ChatServiceLambda11
import me.quanebex.rikkahub.service.ReviewAction
import me.quanebex.rikkahub.ui.components.ui.UpdateCard

/**
 * The opt-in is needed because the refresh branch casts its first argument to the experimental
 * Uuid type.
 */
@OptIn(ExperimentalUuidApi::class)
class ChatPageLambda4 : (Any?, Any?) -> Any? {
    // Selects which ChatVM callback this instance runs.
    val classId: Int
    val vm: ChatVM

    // This form always runs the update card variant, whatever id it is given.
    constructor(vm: ChatVM, ignoredId: Int) {
        classId = 1
        this.vm = vm
    }

    /**
     * Keeps the given id. The Byte only separates this signature from the two-argument one and is
     * not stored.
     */
    constructor(vm: ChatVM, classId: Int, marker: Byte) {
        this.classId = classId
        this.vm = vm
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        // Created on every call but used only by branch 0 and the fallback branch.
        val action = ReviewAction.Accept
        val vm = vm
        when (classId) {
            0 -> {
                // The strings reach ChatServiceLambda11 in swapped order: the second argument
                // comes before the first.
                val firstText = first as String
                val secondText = second as String
                val chatService = vm.chatService
                val conversationId = vm._conversationId
                chatService.updateCharacterCardReviewDraft(
                    conversationId,
                    ChatServiceLambda11(action, secondText, firstText, 0),
                )
                return Unit
            }

            1 -> {
                val composer = first as GapComposer
                // The changed mask is cast but not read, so UpdateCard always receives flags
                // computed from 1.
                second as Int
                UpdateCard(vm, composer, Updater.updateChangedFlags(1))
                return Unit
            }

            2 -> {
                val cardId = first as Uuid
                val keys = second as Set<*>
                // The card is refreshed in the view model's current conversation, with the given
                // key set passed along.
                vm.chatService.refreshCharacterCard(vm._conversationId, cardId, keys)
                return Unit
            }

            3 -> {
                val toolCallId = first as String
                val answer = second as String
                // The analytics event is logged before the approval call, so it is recorded even
                // if that call throws.
                vm.analytics.logEvent("ai_tool_answer")
                // This branch always approves (true), passing an empty string and then the answer
                // as the last argument.
                vm.chatService.handleToolApproval(vm._conversationId, toolCallId, true, "", answer)
                return Unit
            }

            4 -> {
                val message = first as UIMessage
                val locale = second as Locale
                val chatService = vm.chatService
                val conversationId = vm._conversationId
                // Translation is launched on the app scope with the IO dispatcher.
                chatService.translateMessage(conversationId, message, locale)
                return Unit
            }

            else -> {
                // Reached by id 5 and by any other id outside 0 to 4.
                val firstText = first as String
                val secondText = second as String
                val chatService = vm.chatService
                val conversationId = vm._conversationId
                chatService.updateCharacterCardReviewDraft(
                    conversationId,
                    ChatServiceLambda11(action, secondText, firstText, 1),
                )
                return Unit
            }
        }
    }
}
