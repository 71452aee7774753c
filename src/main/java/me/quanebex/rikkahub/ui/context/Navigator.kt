package me.quanebex.rikkahub.ui.context

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey

/**
 * Moves between screens by editing the navigation3 back stack: the last key is the screen shown.
 */
class Navigator(val backStack: NavBackStack<NavKey>) {
    fun navigate(screen: NavKey) {
        backStack.add(screen)
    }
}
