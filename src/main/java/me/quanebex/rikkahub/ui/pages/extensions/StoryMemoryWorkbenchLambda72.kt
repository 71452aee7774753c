/*
 * Renders the current-chapter section: an outer instance calls SectionCard and builds an inner
 * variant-1 instance with the same fields as its content. The body shows either an empty hint or
 * ChapterOverviewCard for latestChapter. Below that come a two-line text field bound to
 * draftState, a button that passes the draft to onValueChange, and a text button wired straight to
 * onConfirm. Typing only updates the caller-owned draftState; the draft leaves this class only
 * when the first button is pressed.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class StoryMemoryWorkbenchLambda72(
    private val latestChapter: BookChapterItem?,
    private val draftState: MutableState<String>,
    private val onValueChange: (String) -> Unit,
    private val onConfirm: () -> Unit,
    private val variant: Int,
) {
    // Variant 0 is the lazy list item holding the section card; any other value renders the card body.
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                SectionCard("当前章节") {
                    StoryMemoryWorkbenchLambda72(
                        latestChapter,
                        draftState,
                        onValueChange,
                        onConfirm,
                        1,
                    )()
                }
            }

            else -> {
                // Null selects the hint text; a non-null chapter is handed to the overview card.
                val it = latestChapter
                if (it == null) {
                    EmptyHint("还没有章节记录。设置章节目标或结束本章时会自动建立第一章。")
                } else {
                    ChapterOverviewCard(it)
                }
                // Shown in both branches, so a draft can be typed even before any chapter exists.
                // Its own onValueChange writes only draftState; the constructor's onValueChange is
                // called solely by the button below.
                OutlinedTextField(
                    value = draftState.value,
                    onValueChange = { draftState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = chapterDraftFieldLabel,
                    minLines = 2,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Sends draftState.value as it is at click time; there is no enabled check, so
                    // a blank draft also reaches onValueChange.
                    Button(
                        onClick = { onValueChange(draftState.value) },
                        content = chapterDraftSubmitButtonContent,
                    )
                    TextButton(
                        onClick = onConfirm,
                        content = chapterActionButtonContent,
                    )
                }
            }
        }
    }
}
