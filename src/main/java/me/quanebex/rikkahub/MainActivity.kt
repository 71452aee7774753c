/*
 * Starts the Compose UI. onCreate wraps AppRoutes in the app theme, and AppRoutes keeps a
 * navigation3 back stack, maps each route key to its page and composes only the top entry. The
 * Navigator over that stack and a toaster state are provided as composition locals, so a page can
 * reach them without parameters. The Toaster is drawn after the page.
 */
package me.quanebex.rikkahub

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberDecoratedNavEntries
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import com.dokar.sonner.Toaster
import com.dokar.sonner.rememberToasterState
import me.quanebex.rikkahub.ui.context.NavContextKt.LocalNavController
import me.quanebex.rikkahub.ui.context.ToasterContextKt.LocalToaster
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.pages.backup.BackupPage
import me.quanebex.rikkahub.ui.pages.chat.ChatPage
import me.quanebex.rikkahub.ui.pages.extensions.PromptPage
import me.quanebex.rikkahub.ui.pages.extensions.QuickMessagesPage
import me.quanebex.rikkahub.ui.pages.extensions.SkillDetailPage
import me.quanebex.rikkahub.ui.pages.extensions.SkillsPage
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchPage
import me.quanebex.rikkahub.ui.pages.setting.SettingPage
import me.quanebex.rikkahub.ui.theme.AppTheme
import kotlin.uuid.Uuid

/**
 * The launcher activity: the app's theme around a navigation3 back stack whose first screen is
 * a new conversation.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                AppRoutes()
            }
        }
    }
}

@Composable
private fun AppRoutes() {
    // The start key is a Chat with a fresh random id, which is an empty conversation. The stack is
    // remembered across recomposition and restored state, so a new id is picked only when there is
    // no stack to restore.
    val backStack = rememberNavBackStack(Screen.Chat(Uuid.random().toString()))
    // Keyed on the back stack, so a new Navigator is made only when a different stack object comes
    // back.
    val navigator = remember(backStack) { Navigator(backStack) }
    // The saveable-state decorator gives each entry its own saved UI state, and that state lasts
    // while the entry's key stays on the stack.
    val entries = rememberDecoratedNavEntries(
        backStack = backStack,
        entryDecorators = listOf(rememberSaveableStateHolderNavEntryDecorator()),
        entryProvider = entryProvider<NavKey> {
            // Pages are matched by the key's type. Chat, SkillDetail and StoryMemoryWorkbench hand
            // their key's fields to the page.
            entry<Screen.Chat> { ChatPage(id = it.id) }
            entry<Screen.Setting> { SettingPage() }
            entry<Screen.Skills> { SkillsPage() }
            entry<Screen.SkillDetail> { SkillDetailPage(name = it.name) }
            entry<Screen.Backup> { BackupPage() }
            entry<Screen.Prompts> { PromptPage() }
            entry<Screen.QuickMessages> { QuickMessagesPage() }
            entry<Screen.StoryMemoryWorkbench> { StoryMemoryWorkbenchPage(it.conversationId, it.currentBranchPath) }
        },
    )
    // Back pops the top key only while more than one key is left. On the root chat the handler is
    // off, so the back press goes to the activity.
    BackHandler(enabled = backStack.size > 1) { backStack.removeLastOrNull() }
    val toaster = rememberToasterState()
    CompositionLocalProvider(LocalNavController provides navigator, LocalToaster provides toaster) {
        // Only the last (top) entry is composed, and the entries under it draw nothing.
        entries.last().Content()
    }
    // Placed after the page so that toasts are drawn above it.
    Toaster(toaster)
}
