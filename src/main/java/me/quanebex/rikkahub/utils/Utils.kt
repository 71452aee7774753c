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

/** This byte count for people: B, KB, MB or GB with one decimal above bytes (1536 gives "1.5 KB"). */
fun Long.fileSizeToString(): String {
    val units = listOf("B", "KB", "MB", "GB")
    var size = toDouble()
    var unit = 0
    while (size >= 1024 && unit < units.lastIndex) {
        size /= 1024
        unit++
    }
    return if (unit == 0) "$this B" else String.format(java.util.Locale.ROOT, "%.1f %s", size, units[unit])
}
