/*
 * Bridges a column layout to the FilesPicker composable by turning held dialog flags and Activity
 * result launchers into ready-made callbacks. On each composition it reads the two character-card
 * dialog flags, builds remembered lambdas that flip those flags or start a picker with a fixed set
 * of MIME types, and forwards them with the other constructor values to FilesPicker. The
 * MutableState holders are shared with the caller, which sees any flag or selection that these
 * callbacks write.
 */
package me.quanebex.rikkahub.ui.components.ai

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlin.uuid.Uuid
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.ui.hooks.ChatInputState

/**
 * Implements the composable function type directly, so an instance can be passed wherever a
 * composable taking a ColumnScope is expected, with all inputs fixed at construction.
 */
internal class ChatInputFilesPickerContent(
    private val conversation: Conversation,
    private val assistant: Assistant?,
    private val state: ChatInputState,
    private val manager: McpManager,
    private val onAddMcpServerPreset: (String, List<String?>, List<String>) -> Unit,
    private val onOpenMcpServerOAuthUrl: (String) -> Unit,
    private val onCompleteMcpServerOAuth: (String) -> Unit,
    private val onCancelMcpServerOAuth: () -> Unit,
    private val onUpdateAssistantMemoryAnalysisModel: (Uuid, Uuid) -> Unit,
    private val updateStatus: CharacterCardUpdateStatus?,
    private val onDismissUpdateStatus: () -> Unit,
    private val imagePickerLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val filePickerLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val documentPickerLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val videoPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val showSelectCharacterCardDialog: MutableState<Boolean>,
    private val showImportCharacterCardDialog: MutableState<Boolean>,
    private val selectedCharacterCardFile: MutableState<Any?>,
    private val selectedCharacterCardName: MutableState<Any?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            // Reading the values here, during composition, subscribes this composable to them, so
            // toggling either flag causes a recomposition that hands FilesPicker the new boolean.
            val showSelectDialogState = showSelectCharacterCardDialog.value
            val showImportDialogState = showImportCharacterCardDialog.value
            // Created once per composition slot with no keys, so FilesPicker gets the same lambda
            // instance across recompositions.
            val onSelectCharacterCard = remember {
                { show: Boolean -> showSelectCharacterCardDialog.value = show }
            }
            val onImportNewCharacterCard = remember {
                { show: Boolean -> showImportCharacterCardDialog.value = show }
            }
            // Reopens the selection dialog and clears the chosen file and name together, so the
            // next pick starts from an empty selection.
            val onNext = remember {
                {
                    showSelectCharacterCardDialog.value = true
                    selectedCharacterCardFile.value = null
                    selectedCharacterCardName.value = null
                }
            }

            // Keyed on the launcher, so a new launcher instance yields a new lambda instead of
            // launching through the old one.
            val onPickImage = remember(imagePickerLauncher) {
                {
                    imagePickerLauncher.launch(arrayOf("image/*"))
                }
            }

            val onPickCodeFile = remember(filePickerLauncher) {
                {
                    filePickerLauncher.launch(
                        arrayOf("text/*", "application/json", "application/xml", "text/javascript", "text/markdown", "*/*")
                    )
                }
            }

            val onPickDocument = remember(documentPickerLauncher) {
                {
                    documentPickerLauncher.launch(arrayOf("application/pdf", "text/*", "application/json"))
                }
            }

            val onPickVideo = remember(videoPickerLauncher) {
                {
                    // This launcher takes a single MIME string and yields at most one Uri, unlike
                    // the array-based pickers above.
                    videoPickerLauncher.launch("video/*")
                }
            }

            // Arguments are positional, so their order must match the parameter order of
            // FilesPicker, or callbacks and flags of the same type would silently swap.
            FilesPicker(
                conversation,
                assistant,
                state,
                manager,
                onAddMcpServerPreset,
                onOpenMcpServerOAuthUrl,
                onCompleteMcpServerOAuth,
                onCancelMcpServerOAuth,
                onUpdateAssistantMemoryAnalysisModel,
                updateStatus,
                showSelectDialogState,
                onSelectCharacterCard,
                showImportDialogState,
                onImportNewCharacterCard,
                onNext,
                onDismissUpdateStatus,
                onPickImage,
                onPickCodeFile,
                onPickDocument,
                onPickVideo
            )
        }
    }
}
