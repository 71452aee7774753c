package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppDriver
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The chapter on the chat page: a goal set in the chapter dialog shows under the title, and once
 * the check after a reply finds it reached, the bubble's 结束本章 ends the chapter.
 */
@RunWith(RobolectricTestRunner::class)
class ChatPageChapterTest {
    private val llm = LlmStandIn(
        replies = listOf(
            "林雨展开泛黄的信纸。", "灯塔旧信", "{}", "{}",
            "林雨认出了落款。", "{}", "{}", """{"achieved":true,"reason":"来历已查明"}""",
            """{"title":"守塔人的信","summary":"旧信出自守塔人。"}""",
        ),
    ).start()

    @After
    fun tearDown() = llm.stop()

    @Test
    fun theGoalShowsUnderTheTitleAndTheReachedGoalsBubbleEndsTheChapter() {
        runBlocking {
            useStandInModel(llm.baseUrl)
        }
        val app = AppDriver()
        app.type("我和林雨在灯塔下发现了一封旧信。")
        app.tap("发送")
        app.settleUntil("灯塔旧信")
        app.tap("章节")
        app.tap("章节目标")
        app.type("查明旧信的来历")
        app.tap("设置章节目标")
        app.tap("关闭")
        app.settleUntil("目标：查明旧信的来历")
        assertTrue(app.texts().toString(), "目标：查明旧信的来历" in app.texts())

        app.type("信是守塔人写的。")
        app.tap("发送")
        app.settleUntil("本章目标已达成")
        assertTrue(app.texts().toString(), listOf("本章目标已达成", "来历已查明", "结束本章").all { it in app.texts() })
        app.tap("结束本章")
        app.settleUntil("第1章已结束：守塔人的信")
        assertTrue(app.texts().toString(), "第1章已结束：守塔人的信" in app.texts() && "目标：查明旧信的来历" !in app.texts())
    }
}
