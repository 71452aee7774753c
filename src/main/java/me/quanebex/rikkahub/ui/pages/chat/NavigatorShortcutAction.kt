/*
 * Maps a numeric shortcut id to one navigation step on the captured Navigator. Id 0 goes to the
 * chat page through navigateToChatPage, and id 1 pops the back stack. Ids 2 to 28 each push a
 * fixed screen, and any other id opens SettingAbout. Several ids lead to the same screen: Prompts
 * has five ids, Skills and QuickMessages have three each, and MessageSearch has two.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.utils.navigateToChatPage

internal class NavigatorShortcutAction(
    private val navigator: Navigator,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> navigateToChatPage(navigator)
            1 -> {
                // Pop the top screen, but never the last one
                val backStack = navigator.backStack
                // With three entries the check passes and one is removed, leaving two. With one
                // entry nothing happens.
                if (backStack.size > 1) {
                    backStack.removeLastOrNull()
                }
            }

            // None of the branches below looks at the current back stack before calling navigate.
            2 -> navigator.navigate(Screen.Prompts)
            3 -> navigator.navigate(Screen.Prompts)
            4 -> navigator.navigate(Screen.Prompts)
            5 -> navigator.navigate(Screen.Skills)
            6 -> navigator.navigate(Screen.QuickMessages)
            7 -> navigator.navigate(Screen.Skills)
            8 -> navigator.navigate(Screen.QuickMessages)
            9 -> navigator.navigate(Screen.Prompts)
            10 -> navigator.navigate(Screen.Favorite)
            11 -> navigator.navigate(Screen.Stats)
            12 -> navigator.navigate(Screen.Setting)
            13 -> navigator.navigate(Screen.MessageSearch)
            14 -> navigator.navigate(Screen.History)
            15 -> navigator.navigate(Screen.Backup)
            16 -> navigator.navigate(Screen.Assistant)
            17 -> navigator.navigate(Screen.QuickMessages)
            18 -> navigator.navigate(Screen.Prompts)
            19 -> navigator.navigate(Screen.Skills)
            20 -> navigator.navigate(Screen.MessageSearch)
            21 -> navigator.navigate(Screen.Debug)
            22 -> navigator.navigate(Screen.Developer)
            23 -> navigator.navigate(Screen.SettingModels)
            24 -> navigator.navigate(Screen.SettingProvider)
            25 -> navigator.navigate(Screen.SettingSearch)
            26 -> navigator.navigate(Screen.SettingSpeech)
            27 -> navigator.navigate(Screen.SettingMcp)
            // Any id not listed, such as a negative one or 29 and above, falls through to
            // SettingAbout.
            28 -> navigator.navigate(Screen.SettingWeb)
            else -> navigator.navigate(Screen.SettingAbout)
        }
    }
}
