/*
 * Suspending helpers that animate the navigation drawer closed or open, so they must be called
 * from a coroutine.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}

internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
