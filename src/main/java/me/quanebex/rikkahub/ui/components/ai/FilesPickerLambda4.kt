/*
 * Returns a composable lambda instead of composing directly, so theme values and strings are read
 * only when the slot runs.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.pm.R

// Slot content that shows a number; the variant selects how it is rendered.
internal fun countText(count: Int, variant: Int): @Composable () -> Unit = {
    when (variant) {
        // Variant 0 renders nothing for a count of 0 or below; a count of 3 shows "3" in the
        // primary color.
        0 -> if (count > 0) {
            Text(
                text = count.toString(),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Variants 1 and 2 show the bare number; every other variant passes count to a string
        // resource as its format argument.
        1, 2 -> Text(count.toString())
        else -> Text(stringResource(R.string.backup_page_reminder_interval_days, count))
    }
}
