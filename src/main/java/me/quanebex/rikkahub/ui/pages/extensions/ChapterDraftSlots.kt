package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// The slots of the overview's 当前章节 card (StoryMemoryWorkbenchLambda72), named as its hint
// names the actions: 设置章节目标或结束本章时会自动建立第一章。

/** The label of the chapter-goal draft field. */
val chapterDraftFieldLabel: @Composable () -> Unit = { Text("章节目标") }

/** The content of the button that sets the draft as the current chapter's goal. */
val chapterDraftSubmitButtonContent: @Composable RowScope.() -> Unit = { Text("设置章节目标") }

/** The content of the button that ends the current chapter. */
val chapterActionButtonContent: @Composable RowScope.() -> Unit = { Text("结束本章") }
