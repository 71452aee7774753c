/*
 * With no model chosen, sending must be refused with the prompt to choose a model, leaving the
 * typed text in the input and the conversation at zero messages.
 */
package me.quanebex.rikkahub.ui.pages.chat

import me.quanebex.rikkahub.AppDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatPageTest {
    @Test
    fun withNoModelChosenTheSendIsRefusedAndTheInputKept() {
        val app = AppDriver()
        app.type("你好")
        app.tap("发送")
        val texts = app.texts()
        assertTrue(texts.toString(), "请先选择模型" in texts && "你好" in texts && "0 条消息" in texts)
    }
}
