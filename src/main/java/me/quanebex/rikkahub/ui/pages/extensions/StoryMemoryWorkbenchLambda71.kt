/*
 * Renders the story-time section: one instance calls SectionCard with a title and, as its content,
 * builds a second instance with variant 1 that shares the same state, callbacks and MutableStates.
 * The body switches on whether state.storyEpoch is set. When it is set, it shows the epoch, the
 * current time and the location, and offers an action button. When it is not, it edits draftState
 * and hands the draft to onSubmit. dialogState and draftState are created by the caller; this
 * class only reads and writes them.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class StoryMemoryWorkbenchLambda71(
    private val state: StoryMemoryWorkbenchState,
    private val onStoryTimeAction: ((String, String) -> Unit)?,
    private val dialogState: MutableState<Boolean>,
    private val onSubmit: (String) -> Unit,
    private val draftState: MutableState<String>,
    private val variant: Int,
) {
    // Variant 0 is the lazy list item holding the section card; any other value renders the card body.
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                SectionCard("故事时间") {
                    // Re-invoking with variant 1 lets the card content reuse the same fields;
                    // passing 0 here would nest a new card inside itself without end.
                    StoryMemoryWorkbenchLambda71(
                        state,
                        onStoryTimeAction,
                        dialogState,
                        onSubmit,
                        draftState,
                        1,
                    )()
                }
            }

            else -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A blank epoch (empty or whitespace only) selects the setup form; any
                    // non-blank epoch switches to the read-only summary.
                    if (state.storyEpoch.isNotBlank()) {
                        Text(
                            text = "起始时间：" + state.storyEpoch,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // ifBlank swaps in a fallback label, so a blank time or location still
                        // shows a line instead of an empty value.
                        Text(
                            text = "当前时间：" + state.currentStoryTime.ifBlank { "未开始" },
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            text = "当前位置：" + state.currentLocation.ifBlank { "未设置" },
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // The button appears only when a handler was supplied, yet it never calls
                        // onStoryTimeAction here; it only sets dialogState to true for the caller
                        // to react to.
                        if (onStoryTimeAction != null) {
                            TextButton(
                                onClick = { dialogState.value = true },
                                content = storyTimeActionButtonContent,
                            )
                        }
                    } else {
                        OutlinedTextField(
                            value = draftState.value,
                            onValueChange = { draftState.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = storyEpochFieldLabel,
                            placeholder = storyEpochFieldPlaceholder,
                            supportingText = storyEpochFieldSupportingText,
                            singleLine = true,
                        )
                        // Stays disabled until the draft has a non-blank character, so this button
                        // never submits an empty epoch; the draft is not trimmed, so "  day 1 "
                        // reaches onSubmit unchanged.
                        TextButton(
                            onClick = { onSubmit(draftState.value) },
                            enabled = draftState.value.isNotBlank(),
                            content = storyEpochSubmitButtonContent,
                        )
                    }
                }
            }
        }
    }
}
