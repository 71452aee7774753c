package me.quanebex.rikkahub.ui.pages.chat

import android.provider.Settings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppDriver
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.model.StoryPlannerInput
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.StoryGenerationStatus
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The story turn's bubble on the chat page and its sheet 本轮剧情流程 (native graphics, as the start
 * command runs: the bottom sheet needs real layout to settle).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatPageStoryTest {
    private val llm = LlmStandIn(
        replies = listOf(
            """{"shouldAsk":false}""",
            """{"dramaticQuestion":"旅人能否在雨夜找到落脚处","endingBeat":"掌柜开口"}""",
            """{"passed":true}""",
            "雨夜里，旅人推开酒馆的门。",
            "雨夜来客",
            "1. 向掌柜打听镇上的消息",
            "{}",
            "{}",
            """{"preferences":[]}""",
        ),
    ).start()

    @After
    fun tearDown() = llm.stop()

    @Test
    fun theStoryBubbleOpensThePlanOfTheTurnOrItsInputWhilePlanning() {
        runBlocking {
            useStandInModel(llm.baseUrl)
        }
        // Animations off, as on a test device: the planning bubble's spinner would never let the
        // main looper settle.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val app = AppDriver()
        // Legacy, then 文字冒险, switches the chip beside the model picker to text adventure before
        // the send.
        app.tap("Legacy")
        app.tap("文字冒险")
        app.type("推开酒馆的门")
        app.tap("发送")
        // Settles a second at a time, at most ten times, until the bubble's label shows, so a slow
        // turn gets about ten seconds before the tap below fails.
        repeat(10) { if ("本轮剧情流程" !in app.texts()) app.settle(1000) }
        app.tap("本轮剧情流程")
        var texts = app.texts()
        assertTrue(texts.toString(), "规划结果" in texts && "旅人能否在雨夜找到落脚处" in texts && "规划输入" !in texts)
        // Closes the sheet so the later tap reaches the chat page.
        app.tap("Close sheet")

        val id = runBlocking {
            // The conversation's id is read back through the current assistant; single() throws
            // unless that assistant has exactly one recent conversation, the one just sent.
            val assistant = GlobalContext.get().get<SettingsStore>().settingsFlow.value.getCurrentAssistant()
            GlobalContext.get().get<ConversationRepository>().getRecentConversations(assistant.id).first().single().id
        }
        // Putting a known input into the Planning status shows the planning bubble without running
        // another model turn.
        GlobalContext.get().get<ChatService>().getOrCreateSession(id).storyGenerationStatus.value =
            StoryGenerationStatus.Planning(StoryPlannerInput(userIntent = "继续前行"))
        app.settle()
        // The planning bubble opens the same sheet, now with the planner input.
        app.tap("剧情规划中")
        texts = app.texts()
        assertTrue(texts.toString(), "规划输入" in texts && "用户意图" in texts && "继续前行" in texts && "规划结果" !in texts)
    }
}
