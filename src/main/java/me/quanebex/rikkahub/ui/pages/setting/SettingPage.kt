package me.quanebex.rikkahub.ui.pages.setting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.context.NavContextKt.LocalNavController
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.pages.chat.NavigatorShortcutAction
import me.quanebex.rikkahub.ui.theme.CustomColors

/**
 * The setting page of [me.quanebex.rikkahub.Screen.Setting], opened from the chat drawer: the
 * entries to the pages that are built (backup, skills), each through its NavigatorShortcutAction.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingPage() {
    val navigator = LocalNavController.current as Navigator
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
        }
    }
}
