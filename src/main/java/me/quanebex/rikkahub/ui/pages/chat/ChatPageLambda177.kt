package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The text of the story direction [item], number [index] of the list of [ChatPageLambda143]:
 * variant 0 is the drop-down menu's line, any other variant the body of an inline card. A function
 * giving the composable lambda (not a class implementing it), since the menu item and the card
 * call it as their content lambda.
 */
fun ChatPageLambda177(index: Int, variant: Int, item: String): @Composable () -> Unit = {
    when (variant) {
        0 -> Text(text = "${index + 1}. $item", maxLines = 2, overflow = TextOverflow.Ellipsis)
        else -> Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(
                text = "方向 ${index + 1}",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(text = item, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
