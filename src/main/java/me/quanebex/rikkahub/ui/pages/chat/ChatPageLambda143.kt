/*
 * Lays out the choices in items in one of two ways: as dropdown menu items under a header label,
 * or as a full-width column of rounded, outlined cards. In both layouts each entry gets its
 * content from ChatPageLambda177 and its click handler from ChatPageLambda178. The click handler
 * receives onSelect, the item and the shared state, plus a variant number matching the branch
 * taken.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ChatPageLambda143(
    private val items: List<String>,
    private val state: MutableState<Any?>,
    private val onSelect: (Any?) -> Unit,
    private val classId: Int,
) : @Composable (ColumnScope) -> Unit {
    /**
     * The column scope is not read. The items list, state and onSelect are all captured when the
     * instance is built.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // 0: dropdown menu of directions, otherwise: inline list of direction cards
        when (classId) {
            0 -> {
                // Only the dropdown variant shows this header, so it appears even when items is
                // empty.
                Text(
                    text = "\u9009\u62e9\u4e0b\u4e00\u6b65\u5267\u60c5\u65b9\u5411",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                // Adds one menu item per entry, in list order, and passes the index to the text
                // lambda.
                items.forEachIndexed { index, item ->
                    DropdownMenuItem(
                        text = ChatPageLambda177(index, 0, item),
                        onClick = ChatPageLambda178(onSelect, item, state, 0),
                    )
                }
            }
            else -> {
                // Entries are spaced 6 dp apart and aligned to the start. An empty items list
                // leaves an empty column with no header.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each card is clickable itself. Its fill uses 0.9 alpha and its faint outline
                    // uses 0.32 alpha, both over theme colors.
                    items.forEachIndexed { index, item ->
                        Surface(
                            onClick = ChatPageLambda178(onSelect, item, state, 1),
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            color = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.9f),
                            border = BorderStroke(
                                width = 1.dp,
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.32f),
                            ),
                            content = ChatPageLambda177(index, 1, item),
                        )
                    }
                }
            }
        }
    }
}
