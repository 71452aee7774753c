/*
 * Lists the quick messages held in the settings and edits them in one dialog driven by a single
 * state value, `editing`. Adding sets it to a fresh `QuickMessage()` and the edit button sets it
 * to the tapped message. The dialog works on a draft copy, so typing never touches the settings.
 * Confirm passes the draft to `QuickMessagesVM.save`, which replaces the message with the same id
 * or appends it, then closes the dialog. Delete goes straight to `QuickMessagesVM.delete`, with no
 * confirmation step.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.quanebex.rikkahub.data.model.QuickMessage
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.theme.CustomColors
import org.koin.compose.viewmodel.koinViewModel

/**
 * The quick messages page of Screen.QuickMessages: each message's title over its content, with
 * 编辑 and 删除; the top bar's 添加 opens an empty editor (标题, 内容), whose 确定 keeps it
 * through [QuickMessagesVM].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuickMessagesPage(vm: QuickMessagesVM = koinViewModel()) {
    // The settings come from the view model's StateFlow, so every saved change re-renders the
    // list.
    val settings by vm.settings.collectAsStateWithLifecycle()
    // A null value means no dialog is shown; any other value is the message being edited.
    var editing by remember { mutableStateOf<QuickMessage?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("快捷消息") },
                navigationIcon = { BackButton() },
                actions = {
                    IconButton(onClick = { editing = QuickMessage() }) {
                        // The new message has the default values of `QuickMessage()`; saving adds
                        // it unless its id already matches an existing message.
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.add))
                    }
                },
                colors = CustomColors.topBarColors,
            )
        },
    ) { innerPadding ->
        LazyColumn(contentPadding = innerPadding) {
            // Rows are keyed by id, so ids must be unique among the messages; LazyColumn rejects
            // duplicate keys.
            items(settings.quickMessages, key = { it.id.toString() }) { message ->
                ListItem(
                    headlineContent = { Text(message.title) },
                    supportingContent = { Text(message.content) },
                    trailingContent = {
                        Row {
                            IconButton(onClick = { editing = message }) {
                                Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit))
                            }
                            // This removes every message with this id right away, without asking
                            // first.
                            IconButton(onClick = { vm.delete(message) }) {
                                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = MaterialTheme.colorScheme.error)
                            }
                        }
                    },
                )
            }
        }
    }

    // The draft is remembered per message, so opening another message starts from that message,
    // while typed edits survive recomposition.
    editing?.let { message ->
        var draft by remember(message) { mutableStateOf(message) }
        // The draft is saved before `editing` is cleared; dismissing only clears it, and the draft
        // is discarded.
        EditorDialog("快捷消息", onDismiss = { editing = null }, onConfirm = {
            vm.save(draft)
            editing = null
        }) {
            // The title is kept to a single line.
            OutlinedTextField(
                value = draft.title,
                onValueChange = { draft = draft.copy(title = it) },
                label = { Text("标题") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The content field is at least three lines tall.
            OutlinedTextField(
                value = draft.content,
                onValueChange = { draft = draft.copy(content = it) },
                label = { Text("内容") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
