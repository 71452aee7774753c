package me.quanebex.rikkahub.ui.components.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The rows of a [CardGroup], added in order by its content.
 */
class CardGroupScopeImpl {
    internal val rows = mutableListOf<@Composable () -> Unit>()

    /** A list row; it is clickable when [onClick] is given. */
    fun item(
        modifier: Modifier = Modifier,
        onClick: (() -> Unit)? = null,
        leadingContent: (@Composable () -> Unit)? = null,
        headlineContent: @Composable () -> Unit = {},
        supportingContent: (@Composable () -> Unit)? = null,
        trailingContent: (@Composable () -> Unit)? = null,
    ) {
        rows += {
            ListItem(
                headlineContent = headlineContent,
                modifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier,
                leadingContent = leadingContent,
                supportingContent = supportingContent,
                trailingContent = trailingContent,
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }
    }
}

/**
 * A titled card whose rows [content] adds through [CardGroupScopeImpl.item], divided by lines.
 */
@Composable
fun CardGroup(
    modifier: Modifier = Modifier,
    title: (@Composable () -> Unit)? = null,
    content: CardGroupScopeImpl.() -> Unit,
) {
    val rows = CardGroupScopeImpl().apply(content).rows
    Column(modifier) {
        if (title != null) {
            ProvideTextStyle(MaterialTheme.typography.titleSmall) {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) { title() }
            }
        }
        Card(Modifier.fillMaxWidth()) {
            rows.forEachIndexed { index, row ->
                if (index > 0) HorizontalDivider()
                row()
            }
        }
    }
}
