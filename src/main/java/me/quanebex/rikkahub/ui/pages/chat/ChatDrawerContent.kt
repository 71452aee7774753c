package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.ai.conversationSlot
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.utils.navigateToChatPage

/**
 * The chat page's drawer: a new conversation, the setting page, then the current assistant's conversations, the
 * [current] one selected; a tap opens that conversation.
 */
@Composable
fun ChatDrawerContent(navigator: Navigator, vm: ChatVM, settings: Settings, current: Conversation) {
    val conversations by vm.conversations.collectAsStateWithLifecycle()
    ModalDrawerSheet {
        Column(Modifier.padding(12.dp)) {
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.history_page_new_conversation)) },
                selected = false,
                onClick = { navigateToChatPage(navigator) },
            )
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.setting_page_title)) },
                selected = false,
                onClick = NavigatorShortcutAction(navigator, 12),
            )
            Text(
                text = stringResource(R.string.history_page_title),
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(16.dp),
            )
            LazyColumn {
                items(conversations, key = { it.id.toString() }) { conversation ->
                    NavigationDrawerItem(
                        label = conversationSlot(conversation, 4),
                        badge = conversationSlot(conversation, 5),
                        selected = conversation.id == current.id,
                        onClick = { navigateToChatPage(navigator, conversation.id) },
                    )
                }
            }
        }
    }
}
