package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.ai.ui.UIMessage
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.ui.context.NavigateOptionsAction
import me.quanebex.rikkahub.ui.context.Navigator

/**
 * Opens the story memory workbench for one conversation. Every classId takes the same route.
 */
private class StoryMemoryNavigationAction(
    private val navigator: Navigator,
    private val conversation: Conversation,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> navigator.navigate(
                Screen.StoryMemoryWorkbench(
                    conversation.id.toString(),
                    conversation.currentMessages.map { it.id.toString() },
                ),
                NavigateOptionsAction(0),
            )

            else -> navigator.navigate(
                Screen.StoryMemoryWorkbench(
                    conversation.id.toString(),
                    conversation.currentMessages.map { it.id.toString() },
                ),
                NavigateOptionsAction(0),
            )
        }
    }
}
