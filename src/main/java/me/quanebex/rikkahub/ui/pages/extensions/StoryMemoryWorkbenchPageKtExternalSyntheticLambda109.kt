/*
 * Turns a stored scan status into a 0-to-1 progress value, returned as Any? from a no-argument
 * callback.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus

// Progress fraction of a running story memory scan; the class id picks the formula.
public class `StoryMemoryWorkbenchPageKt$$ExternalSyntheticLambda109`(
    @JvmField val `f$0`: StoryMemoryUpdateStatus,
    @JvmField val `$r8$classId`: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val status = `f$0`
        when (`$r8$classId`) {
            0 -> {
                // The status must be a Scanning instance, or the cast throws.
                val scanning = status as StoryMemoryUpdateStatus.Scanning
                val totalMessages = scanning.totalMessages
                // A zero or negative total gives 0 instead of dividing by zero; for example, 30 of
                // 120 messages gives 0.25.
                return if (totalMessages <= 0) 0.0f else scanning.completedMessages.toFloat() / totalMessages
            }
            else -> {
                // Divides the helper's result by 100, so 75 becomes 0.75.
                return storyMemoryProgressPercent(status as StoryMemoryUpdateStatus.Scanning) / 100.0f
            }
        }
    }
}
