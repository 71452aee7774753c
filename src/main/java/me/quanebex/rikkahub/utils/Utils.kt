package me.quanebex.rikkahub.utils

import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.context.Navigator
import kotlin.uuid.Uuid

/**
 * Opens a new, empty conversation as the only screen on the back stack.
 */
fun navigateToChatPage(navigator: Navigator, chatId: Uuid = Uuid.random()) {
    navigator.backStack.clear()
    navigator.backStack.add(Screen.Chat(chatId.toString()))
}
