package me.quanebex.rikkahub.ui.components.richtext

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Shows [content], a Markdown text. No Markdown library is in the build, so the text is shown as
 * it is, without rendering; [onLinkClicked] is kept for the callers and not called.
 */
@Composable
fun MarkdownBlock(
    content: String,
    modifier: Modifier = Modifier,
    onLinkClicked: (String) -> Unit = {},
) {
    Text(text = content, modifier = modifier, style = LocalTextStyle.current)
}
