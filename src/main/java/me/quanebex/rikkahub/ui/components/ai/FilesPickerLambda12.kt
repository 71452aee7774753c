/*
 * Builds the body of a bottom sheet around ExtensionSelector. The caller's settings, conversation
 * and character-card callbacks pass through unchanged, and four navigation callbacks are added.
 * Each navigation callback runs in the caller's scope and works in a fixed order: it hides the
 * sheet, then calls onDismissRequest, then navigates. Three of them delegate to
 * HideSheetAndNavigate with targets 0, 1 and 2. The fourth is written inline because its
 * destination needs the conversation id.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.ui.components.ui.ExtensionSelector
import me.quanebex.rikkahub.ui.context.Navigator

@Composable
internal fun InjectionQuickConfigSheetContent(
    assistant: Assistant,
    settings: Settings,
    onSettingsChange: (Settings) -> Unit,
    conversation: Conversation,
    onConversationChange: (Conversation) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    navigator: Navigator,
    onAction: () -> Unit,
    onCharacterCardStatus: (Any?, Any?) -> Unit,
    status: CharacterCardUpdateStatus,
) {
    // Caps the sheet at three quarters of the available height; the selector takes the leftover
    // space through its weight, and the trailing spacer keeps 16dp below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.75f)
            .padding(horizontal = 16.dp),
    ) {
        // Remembered against every captured value, so recomposition reuses the same callback
        // object while a changed scope, sheet or navigator yields a fresh one.
        val onOpenQuickMessages = remember(scope, sheetState, onDismissRequest, navigator) {
            HideSheetAndNavigate(scope, sheetState, onDismissRequest, navigator, 0)
        }
        val onOpenPrompts = remember(scope, sheetState, onDismissRequest, navigator) {
            HideSheetAndNavigate(scope, sheetState, onDismissRequest, navigator, 1)
        }
        val onOpenSkills = remember(scope, sheetState, onDismissRequest, navigator) {
            HideSheetAndNavigate(scope, sheetState, onDismissRequest, navigator, 2)
        }
        // conversation is also a key here, so the callback is rebuilt when the conversation
        // changes and never navigates with a stale id.
        val onOpenConversationPage = remember(scope, sheetState, onDismissRequest, navigator, conversation) {
            {
                scope.launch {
                    sheetState.hide()
                    onDismissRequest()
                    navigator.navigate(Screen.StoryMemoryWorkbench(conversation.id.toString()))
                }
                // Makes the lambda return Unit instead of the Job from launch, so it fits a () ->
                // Unit parameter.
                Unit
            }
        }
        ExtensionSelector(
            Modifier.weight(1f),
            assistant,
            settings,
            onSettingsChange,
            conversation,
            onConversationChange,
            onOpenQuickMessages,
            onOpenPrompts,
            onOpenSkills,
            onOpenConversationPage,
            onAction,
            onCharacterCardStatus,
            status,
        )
        Spacer(modifier = Modifier.height(16.dp))
    }
}
