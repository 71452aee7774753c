package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.ui.pages.extensions.storyMemoryStatusText

/**
 * The chat page's row of background-work bubbles above the input (source of the compiled
 * ChatPageLambda117 / ChatPageLambda34 branch 0). It shows a [StatusBubble] for each job that is
 * not idle; so far the story-memory update: its status text, a spinner while it runs, error
 * colours when it failed, and [onStoryMemory] on a tap.
 */
@Composable
fun UpdateStatusBubbleRow(
    storyMemoryUpdateStatus: StoryMemoryUpdateStatus,
    onStoryMemory: () -> Unit,
) {
    if (storyMemoryUpdateStatus == StoryMemoryUpdateStatus.Idle) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        StatusBubble(
            title = "剧情记忆",
            text = storyMemoryStatusText(storyMemoryUpdateStatus),
            isLoading = storyMemoryUpdateStatus == StoryMemoryUpdateStatus.Updating ||
                storyMemoryUpdateStatus is StoryMemoryUpdateStatus.Scanning,
            isError = storyMemoryUpdateStatus == StoryMemoryUpdateStatus.Failed ||
                storyMemoryUpdateStatus == StoryMemoryUpdateStatus.Timeout,
            onClick = onStoryMemory,
        )
    }
}
