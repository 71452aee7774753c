package me.quanebex.rikkahub.data.ai.transformers

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.time.Instant
import kotlin.time.toJavaInstant
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart

private val TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/**
 * A user-role notice of the current time [now], in the system time zone. With [timeSinceLast]
 * (seconds since the message before), it also says how long the pause was, in hours and minutes.
 */
fun buildTimeReminderMessage(timeSinceLast: Long?, now: Instant): UIMessage {
    val time = TIME_FORMAT.format(now.toJavaInstant().atZone(ZoneId.systemDefault()))
    val text = buildString {
        append("[时间提醒] 当前时间：$time")
        if (timeSinceLast != null) {
            append("，距上一条消息已过去 ${timeSinceLast / 3600} 小时 ${timeSinceLast % 3600 / 60} 分钟")
        }
    }
    return UIMessage(role = MessageRole.USER, parts = listOf(UIMessagePart.Text(text)))
}
