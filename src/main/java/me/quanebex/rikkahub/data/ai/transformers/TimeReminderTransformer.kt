/*
 * Inserts time reminder messages into the outgoing list when the assistant enables them. One goes
 * before the first user message, and another before any later user message that comes over an hour
 * after the message just before it. Message times are read as local date-times in the system
 * default zone.
 */
package me.quanebex.rikkahub.data.ai.transformers

import kotlin.time.DurationUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage

object TimeReminderTransformer : InputMessageTransformer {

    override suspend fun transform(
        ctx: TransformContext,
        messages: List<UIMessage>
    ): List<UIMessage> {
        if (!ctx.assistant.enableTimeReminder) return messages
        val out = mutableListOf<UIMessage>()
        var reminderAdded = false
        val tz = TimeZone.currentSystemDefault()
        messages.forEachIndexed { index, msg ->
            if (msg.role == MessageRole.USER) {
                val instant = msg.createdAt.toInstant(tz)
                // The first user message gets a reminder with no gap value, since there is no
                // earlier user turn to measure from.
                if (!reminderAdded) {
                    out.add(buildTimeReminderMessage(timeSinceLast = null, now = instant))
                    reminderAdded = true
                } else {
                    // Gap is measured against the message directly before this one
                    val previous = messages[index - 1].createdAt.toInstant(tz)
                    val diffSec = (instant - previous).toLong(DurationUnit.SECONDS)
                    // The test is strictly more than 3600 seconds: a 3601-second gap adds a
                    // reminder carrying 3601, while exactly one hour adds none.
                    if (diffSec > 3600) {
                        out.add(buildTimeReminderMessage(timeSinceLast = diffSec, now = instant))
                    }
                }
            }
            // Each reminder lands just before its user message, and every original message is kept
            // in its original order.
            out.add(msg)
        }
        return out
    }
}
