/*
 * Gives the chat page its initial state values, chosen by an integer tag. Most tags return a new
 * MutableState holding an empty string, false or true. Tags 7 to 9 return plain integers, tag 23
 * returns the current number of story memory tabs, and tag 27 starts the event time filter at ALL.
 * Each call builds a new object, and any tag not listed, including negative ones, returns
 * mutableStateOf(true).
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.mutableStateOf
import me.quanebex.rikkahub.ui.pages.extensions.EventTimeFilter
import me.quanebex.rikkahub.ui.pages.extensions.storyMemoryTabs

class ChatPageStateInitializer(private val classId: Int) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> mutableStateOf("")
        1 -> mutableStateOf("")
        2 -> mutableStateOf("")
        3 -> mutableStateOf("")
        4 -> mutableStateOf("")
        5 -> mutableStateOf(false)
        // Deliberate crash used for testing
        6 -> throw IllegalStateException("测试崩溃 ${(0..1000).random()}")
        // These return plain Int values, not state holders.
        7 -> 3
        8 -> 1
        9 -> 2
        10 -> mutableStateOf(true)
        11 -> mutableStateOf(true)
        12 -> mutableStateOf(false)
        13 -> mutableStateOf(false)
        14 -> mutableStateOf(false)
        15 -> mutableStateOf("")
        16 -> mutableStateOf("")
        17 -> mutableStateOf(false)
        18 -> mutableStateOf(false)
        19 -> mutableStateOf(false)
        20 -> mutableStateOf("")
        21 -> mutableStateOf("")
        22 -> mutableStateOf(false)
        23 -> storyMemoryTabs.size
        24 -> mutableStateOf("")
        25 -> mutableStateOf(false)
        26 -> mutableStateOf(false)
        27 -> mutableStateOf(EventTimeFilter.ALL)
        28 -> mutableStateOf(false)
        else -> mutableStateOf(true)
    }
}
