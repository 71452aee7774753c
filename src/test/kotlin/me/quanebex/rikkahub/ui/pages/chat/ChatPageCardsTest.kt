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
import org.robolectric.annotation.GraphicsMode

/**
 * The chat page's card bubbles and sheets, and the send refused while a card review is pending
 * (native graphics, as the start command runs: the bottom sheets need real layout to settle).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatPageCardsTest {
    /**
     * Per turn, in order: the reply, then the requests after it. The first turn gets a title, the
     * new-character card update and an empty object. The second gets an empty edit list and an
     * update that replaces the outfit and adds a keyword.
     */
    private val llm = LlmStandIn(
        replies = listOf(
            "艾琳举起酒杯。",
            "酒馆重逢",
            """{"updates": [], "newCharacters": [{"name": "艾琳", "outfitContent": "灰色斗篷"}]}""",
            "{}",
            "艾琳换上红色长裙。",
            """{"edits": []}""",
            """{"updates": [{"id": "艾琳", "target": "outfitContent", "search": "灰色斗篷", "replace": "红色长裙", "newKeywords": ["小艾"]}]}""",
        ),
    ).start()

    @After
    fun tearDown() = llm.stop()

    /**
     * Each send waits 5 s for the turn and its follow-up requests to settle.
     */
    private fun AppDriver.send(text: String) {
        type(text)
        tap("发送")
        settle(5000)
    }

    @Test
    fun cardBubblesOpenTheirSheetsAndAPendingReviewRefusesTheSend() {
        runBlocking {
            useStandInModel(llm.baseUrl)
        }
        val app = AppDriver()
        app.send("酒馆里，艾琳向我举杯")
        app.tap("角色卡已更新")
        assertTrue(app.texts().toString(), "新角色：艾琳" in app.texts() && "灰色斗篷" in app.texts())
        app.tap("Close sheet")

        app.send("艾琳换上红裙，大家叫她小艾")
        // Sent while the second turn's reviews are pending.
        app.type("继续")
        app.tap("发送")
        val texts = app.texts()
        // The refusal names what must finish first, two reviews are counted, and the typed text is
        // kept.
        assertTrue(texts.toString(), "待复核 2" in texts && "请等待世界书/角色卡/记忆/复核完成" in texts && "继续" in texts)
        app.tap("待复核 2")
        // The pending review shows the added keyword and the edited field of the card.
        assertTrue(app.texts().toString(), "新关键词：小艾" in app.texts() && "艾琳 · 衣着" in app.texts())
    }
}
