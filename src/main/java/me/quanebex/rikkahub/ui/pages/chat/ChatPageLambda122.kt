/*
 * Applies an edit to a captured conversation and then asks the view model to save. Depending on
 * classId, the edit is either a new title or one replaced message node.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode

class ChatPageLambda122(
    private val vm: ChatVM,
    private val conversation: Conversation,
    private val classId: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        // classId picks which of the merged callbacks runs
        when (classId) {
            // Each branch updates the view model's conversation first and calls
            // saveConversationAsync after it.
            0 -> {
                val newTitle = p1 as String
                vm.updateConversation(conversation.copy(title = newTitle))
                vm.saveConversationAsync()
                return Unit
            }
            else -> {
                // Every node whose id matches is swapped for the updated one, and the other nodes
                // keep their order. An unmatched id leaves the nodes unchanged. The copy starts
                // from the conversation captured at construction.
                val updatedNode = p1 as MessageNode
                vm.updateConversation(
                    conversation.copy(
                        messageNodes = conversation.messageNodes.map { node ->
                            if (node.id == updatedNode.id) {
                                updatedNode
                            } else {
                                node
                            }
                        }
                    )
                )
                vm.saveConversationAsync()
                return Unit
            }
        }
    }
}
