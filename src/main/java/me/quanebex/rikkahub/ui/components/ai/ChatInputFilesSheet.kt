/*
 * Hosts the sheet and its two dialogs around four remembered states: two flags for which dialog is
 * open, and the chosen card file and name. The file and name are typed Any? and cast back when
 * read. All file pickers feed one handler that copies files into attachments. The card-file picker
 * instead fills the file and name states that the import dialog reads. The conversation is never
 * changed in place: every edit is a copy sent to [onConversationChange], and the dialogs show it
 * only once the caller passes it back.
 */
package me.quanebex.rikkahub.ui.components.ai

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.NewCharacterCard
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.ui.hooks.ChatInputState
import me.quanebex.rikkahub.utils.JsonInstant
import org.koin.compose.koinInject

/**
 * The chat input's + sheet: [ChatInputFilesPickerContent] with its four pickers (documents opened
 * several at once for images, code files and documents, one video through GetContent), and the
 * character-card dialogs it opens. Picked files are copied by [FilesManager] and attached to
 * [state]; the sheet then closes. The select dialog lists the conversation's cards with their
 * enabled switches; the import dialog reads a [NewCharacterCard] from a JSON file chosen with
 * 选择文件, under a name that can be edited, and 导入 adds it, then reopens the select dialog.
 * Changes to the conversation go to [onConversationChange].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatInputFilesSheet(
    state: ChatInputState,
    conversation: Conversation,
    assistant: Assistant?,
    mcpManager: McpManager,
    updateStatus: CharacterCardUpdateStatus,
    onDismissUpdateStatus: () -> Unit,
    onConversationChange: (Conversation) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Injected through Koin.
    val filesManager: FilesManager = koinInject()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These states are handed as MutableState to the picker content, which sets the flags. Both
    // dialogs read them on the next recomposition.
    val showSelectDialog = remember { mutableStateOf(false) }
    val showImportDialog = remember { mutableStateOf(false) }
    val selectedCharacterCardFile = remember { mutableStateOf<Any?>(null) }
    val selectedCharacterCardName = remember { mutableStateOf<Any?>(null) }

    // An empty list, from a cancelled picker, does nothing and leaves the sheet open. Otherwise
    // the files are copied one after another in a coroutine, and the sheet is dismissed only after
    // the last one is attached.
    val onPicked: (List<Uri>) -> Unit = { uris ->
        if (uris.isNotEmpty()) {
            scope.launch {
                uris.forEach { state.attachments += filesManager.createChatFile(it) }
                onDismissRequest()
            }
        }
    }
    // The three document launchers share a contract and handler but are separate registrations,
    // one for each button.
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments(), onPicked)
    val filePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments(), onPicked)
    val documentPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments(), onPicked)
    // GetContent returns null on cancel. listOfNotNull turns that into an empty list, which
    // onPicked ignores.
    val videoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onPicked(listOfNotNull(uri))
    }
    // Reads the file once to fill in the card's own name as an editable default. An unreadable
    // file sets the name to null. A cancelled pick keeps the earlier file and name.
    val cardFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            selectedCharacterCardFile.value = uri
            selectedCharacterCardName.value = readCharacterCard(context, uri)?.name
        }
    }

    // Opens fully expanded, with no half-height stop.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // Called directly: the class's composable invoke has no bridge for the library to call it
        // as a sheet's content lambda.
        ChatInputFilesPickerContent(
            conversation,
            assistant,
            state,
            mcpManager,
            { _, _, _ -> },
            {},
            {},
            {},
            { _, _ -> },
            updateStatus,
            onDismissUpdateStatus,
            imagePickerLauncher,
            filePickerLauncher,
            documentPickerLauncher,
            videoPickerLauncher,
            showSelectDialog,
            showImportDialog,
            selectedCharacterCardFile,
            selectedCharacterCardName,
        )(this)
    }

    if (showSelectDialog.value) {
        AlertDialog(
            onDismissRequest = { showSelectDialog.value = false },
            title = { Text("选择角色卡") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Shows a placeholder when the conversation has no cards.
                    if (conversation.characterCards.isEmpty()) Text("暂无角色卡")
                    conversation.characterCards.forEach { card ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(card.name, modifier = Modifier.weight(1f))
                            // Each toggle sends a copy in which only the card with the matching id
                            // changes its enabled flag.
                            Switch(
                                checked = card.enabled,
                                onCheckedChange = { enabled ->
                                    onConversationChange(conversation.copy(characterCards = conversation.characterCards.map {
                                        if (it.id == card.id) it.copy(enabled = enabled) else it
                                    }))
                                },
                            )
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showSelectDialog.value = false }) { Text("关闭") } },
        )
    }

    if (showImportDialog.value) {
        // The card is read again here, and remember(file) limits this to once per chosen file
        // rather than once per recomposition.
        val file = selectedCharacterCardFile.value as Uri?
        val card = remember(file) { file?.let { readCharacterCard(context, it) } }
        // The import button is enabled only when the card was read and this name is not blank. The
        // !! in its onClick rely on that.
        val name = selectedCharacterCardName.value as String?
        AlertDialog(
            onDismissRequest = { showImportDialog.value = false },
            title = { Text("导入角色卡") },
            text = {
                Column {
                    // The file picker offers only documents of type application/json.
                    TextButton(onClick = { cardFileLauncher.launch(arrayOf("application/json")) }) { Text("选择文件") }
                    when {
                        // The checks run in order: no file gives a hint, an unreadable file gives
                        // an error, and otherwise the name field appears.
                        file == null -> Text("选择一个角色卡 JSON 文件")
                        card == null -> Text("无法读取角色卡", color = MaterialTheme.colorScheme.error)
                        else -> OutlinedTextField(
                            value = name.orEmpty(),
                            onValueChange = { selectedCharacterCardName.value = it },
                            label = { Text("名称") },
                            singleLine = true,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = card != null && !name.isNullOrBlank(),
                    onClick = {
                        onConversationChange(conversation.copy(characterCards = conversation.characterCards + card!!.toCharacterCard(name!!.trim())))
                        showImportDialog.value = false
                        openSelectCleared(showSelectDialog, selectedCharacterCardFile, selectedCharacterCardName)
                    },
                ) { Text("导入") }
            },
            dismissButton = { TextButton(onClick = { showImportDialog.value = false }) { Text("取消") } },
        )
    }
}

/** As the picker content's onNext: the select dialog opens, with no file or name chosen. */
private fun openSelectCleared(show: MutableState<Boolean>, file: MutableState<Any?>, name: MutableState<Any?>) {
    // Clearing the file and name means the next import starts from an empty choice.
    show.value = true
    file.value = null
    name.value = null
}

/** The card that the JSON file [uri] holds, or null when it cannot be read as one. */
private fun readCharacterCard(context: Context, uri: Uri): NewCharacterCard? = runCatching {
    // A null stream throws at !!, and runCatching turns that, a read error or a JSON error into
    // null. The bytes are decoded as UTF-8.
    val text = context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
    JsonInstant.decodeFromString<NewCharacterCard>(text)
}.getOrNull()

/**
 * Only the listed fields are copied under the given name. Others, such as id and enabled, take
 * CharacterCard's defaults.
 */
private fun NewCharacterCard.toCharacterCard(name: String) = CharacterCard(
    name = name,
    aliases = aliases,
    fixedContent = fixedContent,
    relationshipContent = relationshipContent,
    outfitContent = outfitContent,
    mentalContent = mentalContent,
    dynamicContent = dynamicContent,
)
