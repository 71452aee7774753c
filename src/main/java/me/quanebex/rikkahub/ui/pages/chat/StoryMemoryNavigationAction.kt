/*
 * Opens the story memory workbench for one conversation, passing its id and the ids of its current
 * messages as strings. Both classId branches build the same screen.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.context.Navigator

internal class StoryMemoryNavigationAction(
    private val navigator: Navigator,
    private val conversation: Conversation,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            // The message list is read from the captured conversation when the action is invoked,
            // and it is mapped in order to one string per message. An empty list gives an empty id
            // list.
            0 -> navigator.navigate(
                Screen.StoryMemoryWorkbench(
                    conversation.id.toString(),
                    conversation.currentMessages.map { it.id.toString() },
                ),
            )

            else -> navigator.navigate(
                Screen.StoryMemoryWorkbench(
                    conversation.id.toString(),
                    conversation.currentMessages.map { it.id.toString() },
                ),
            )
        }
    }
}
