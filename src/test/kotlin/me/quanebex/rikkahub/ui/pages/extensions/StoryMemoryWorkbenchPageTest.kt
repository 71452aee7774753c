/*
 * Opens the story memory workbench from the chat page's top bar. It must show the current
 * conversation's workbench with its three tabs, and back must return to the chat page.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import me.quanebex.rikkahub.AppDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoryMemoryWorkbenchPageTest {
    @Test
    fun theChatPagesTopBarOpensThisConversationsWorkbench() {
        val app = AppDriver()
        app.tap("剧情记忆")
        val texts = app.texts()
        assertTrue(texts.toString(), "当前对话剧情记忆" in texts && listOf("总览", "人物", "待复核").all { it in texts })
        app.back()
        assertTrue(app.texts().toString(), "新聊天" in app.texts())
    }
}
