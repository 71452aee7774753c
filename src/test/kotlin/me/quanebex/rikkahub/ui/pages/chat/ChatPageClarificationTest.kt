package me.quanebex.rikkahub.ui.pages.chat

import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppDriver
import me.quanebex.rikkahub.data.model.StoryMode
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The clarification agent's question above the chat input: an option answers it and the turn goes on. */
@RunWith(RobolectricTestRunner::class)
class ChatPageClarificationTest {
    private val llm = LlmStandIn(
        replies = listOf(
            """{"shouldAsk":true,"title":"从哪扇门进去？","answerType":"Choice","options":[{"label":"正门"},{"label":"后门"}]}""",
            """{"dramaticQuestion":"旅人从哪里进门"}""",
            """{"passed":true}""",
            "旅人绕到后门。",
        ),
    ).start()

    @After
    fun tearDown() = llm.stop()

    @Test
    fun anOptionOfTheQuestionPanelAnswersItAndTheTurnGoesOn() {
        runBlocking {
            // Every assistant is switched to interactive novel mode before the app starts, so the
            // send below runs the story turn that asks the question.
            useStandInModel(llm.baseUrl) { it.copy(assistants = it.assistants.map { a -> a.copy(storyMode = StoryMode.INTERACTIVE_NOVEL) }) }
        }
        val app = AppDriver()
        app.type("推开酒馆的门")
        app.tap("发送")
        // Settles until the skip button shows, so the panel's other texts can be checked together.
        app.settleUntil("跳过")
        assertTrue(app.texts().toString(), listOf("从哪扇门进去？", "正门", "后门", "跳过").all { it in app.texts() })
        app.tap("后门")
        app.settleUntil("旅人绕到后门。")
        // The story text must be shown and the option 正门 must be gone, which shows the panel
        // closed once it was answered.
        assertTrue(app.texts().toString(), "旅人绕到后门。" in app.texts() && "正门" !in app.texts())
    }
}
