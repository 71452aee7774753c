/*
 * Builds the card body from one SafetySnapshotTimelineItem, using its snapshot, active flag,
 * parent link and parent-missing flag. Layout runs top to bottom in one column, with the header
 * row first and the action row last. The four callbacks are never called here; they are only
 * handed on to SafetySnapshotTimelineActions, so the caller decides what each button does.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.utils.toLocalDateTime
import java.time.Instant
import me.quanebex.rikkahub.utils.fileSizeToString

// Body of a safety snapshot timeline card: source, time, branch info, summary and the action row.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SafetySnapshotTimelineCardContent(
    timelineItem: SafetySnapshotTimelineItem,
    firstAction: () -> Unit,
    secondAction: () -> Unit,
    thirdAction: () -> Unit,
    fourthAction: () -> Unit,
) {
    // Each child of this column is separated by 8dp, and the whole card body is inset by 16dp.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the label and time take all width left over, so with SpaceBetween
            // the active marker is pushed to the far right edge.
            Column(modifier = Modifier.weight(1f)) {
                val item = timelineItem.item
                Text(
                    text = item.sourceLabel,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // createdAt is read as epoch milliseconds before being formatted by the project's
                // toLocalDateTime helper.
                Text(
                    text = Instant.ofEpochMilli(item.createdAt).toLocalDateTime(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The marker is shown only for the item flagged active; other cards leave this slot
            // empty.
            if (timelineItem.isActive) {
                Text(
                    text = "\u5f53\u524d",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // item is read again because the earlier val is scoped to the inner header Column.
        val item = timelineItem.item
        val parent = timelineItem.parent
        Text(
            text = "\u5206\u652f\uff1a" + item.branchId,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The branch-start note wins over the missing-parent note. For example, isBranchStart true
        // with parent null falls through to the parentMissing check, and if both flags are false
        // neither line is drawn.
        if (timelineItem.isBranchStart && parent != null) {
            Text(
                text = "\u4ece " + Instant.ofEpochMilli(parent.createdAt).toLocalDateTime() +
                    " \u7684\u5feb\u7167\u7ee7\u7eed\u6f14\u5316",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (timelineItem.parentMissing) {
            // The error color sets this lineage warning apart from the primary-colored
            // branch-start note.
            Text(
                text = "\u7236\u5feb\u7167\u5df2\u4e0d\u5b58\u5728\uff0c\u8fd9\u662f\u4e00\u6761\u65ad\u5f00\u7684\u5386\u53f2\u5206\u652f\u3002",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        val conversationCount = item.summary.conversationCount
        val characterCardCount = item.summary.characterCardCount
        val lorebookCount = item.summary.lorebookCount
        val fileCount = item.summary.fileCount
        // The four Int counts are joined into one line by string concatenation, with a middle dot
        // between them.
        Text(
            text = "\u4f1a\u8bdd " + conversationCount +
                " \u00b7 \u89d2\u8272\u5361 " + characterCardCount +
                " \u00b7 \u4e16\u754c\u4e66 " + lorebookCount +
                " \u00b7 \u6587\u4ef6 " + fileCount,
            style = MaterialTheme.typography.bodyMedium,
        )
        // When the title list is empty, nothing is drawn, so no blank line appears. Titles are
        // joined with " / " and cut to two lines with an ellipsis.
        if (item.summary.recentConversationTitles.isNotEmpty()) {
            Text(
                text = item.summary.recentConversationTitles.joinToString(" / "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Text(
            text = "\u5927\u5c0f\uff1a" + item.fileSize.fileSizeToString(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // FlowRow wraps the buttons onto further lines when the card is too narrow, with 8dp gaps
        // both across and between rows.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The callbacks are passed in the same order they were received.
            SafetySnapshotTimelineActions(firstAction, secondAction, thirdAction, fourthAction)
        }
    }
}
