/*
 * Draws the setting page from the view model's settings flow. It keeps two page-level states, one
 * with the whole Settings and one with its DisplaySetting, and hands both to each
 * DisplaySettingUpdateLambda. The groups' savers write these states first and then call
 * updateSettings. When the store emits, a keyed effect replaces both copies with the stored
 * values, so the page ends up showing what was saved.
 */
package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.components.ui.CardGroup
import me.quanebex.rikkahub.ui.context.NavContextKt.LocalNavController
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.pages.chat.NavigatorShortcutAction
import me.quanebex.rikkahub.ui.theme.CustomColors
import org.koin.compose.viewmodel.koinViewModel

/**
 * The setting page of [me.quanebex.rikkahub.Screen.Setting], opened from the chat drawer: the
 * entries to the pages that are built (backup, skills), each through its NavigatorShortcutAction,
 * then the display preferences in three groups (界面, 通用, 通知), each row set through
 * [DisplaySettingUpdateLambda].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingPage(vm: SettingVM = koinViewModel()) {
    // The composition local must hold a Navigator, or this cast throws.
    val navigator = LocalNavController.current as Navigator
    val settings by vm.settings.collectAsStateWithLifecycle()
    // The page's copies, which the groups' savers set before the store has written the change.
    val displaySettingState = remember { mutableStateOf<Any?>(settings.displaySetting) }
    // remember without a key fills these only on the first composition. Later values come from the
    // effect below.
    val settingsState = remember { mutableStateOf<Any?>(settings) }
    // Keyed on settings, the effect restarts only when a Settings unequal to the last one arrives.
    // It then overwrites any copy a saver has set.
    LaunchedEffect(settings) {
        settingsState.value = settings
        displaySettingState.value = settings.displaySetting
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.setting_page_title)) },
                navigationIcon = { BackButton() },
                colors = CustomColors.topBarColors,
            )
        },
    ) { innerPadding ->
        LazyColumn(contentPadding = innerPadding) {
            // NavigatorShortcutAction ids 15 and 19 back the backup and skills entries. A click
            // runs that action with the page's navigator.
            item {
                ListItem(
                    headlineContent = { Text(stringResource(R.string.setting_page_backup)) },
                    modifier = Modifier.clickable(onClick = NavigatorShortcutAction(navigator, 15)),
                )
            }
            item {
                ListItem(
                    headlineContent = { Text(stringResource(R.string.skills_page_title)) },
                    modifier = Modifier.clickable(onClick = NavigatorShortcutAction(navigator, 19)),
                )
            }
            // 界面 and 通用
            DisplaySettingUpdateLambda(15, vm, displaySettingState, settingsState)(this)
            // Branch 15 adds its own items to the LazyColumn. Branch 16 is instead invoked inside
            // this CardGroup's scope and adds its rows to the group.
            item {
                CardGroup(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), title = { Text("通知") }) {
                    DisplaySettingUpdateLambda(16, vm, displaySettingState, settingsState)(this)
                }
            }
        }
    }
}
