/*
 * Feeds StoryPromptTransformer a two-message request (system, then user) and reads the text of the
 * system message it returns. The settings hold one mode injection and a lorebook of two keyword
 * entries. The user text contains only the lighthouse keyword, so that entry should be triggered
 * and the castle entry should not. Each test builds its own TransformContext through ctx, which
 * resolves one dependency from Koin, so Koin must already be started when a test runs.
 */
package me.quanebex.rikkahub.data.ai.transformers

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.data.model.PromptInjection
import me.quanebex.rikkahub.data.model.StoryMemoryPromptContext
import me.quanebex.rikkahub.data.model.StoryMode
import me.quanebex.rikkahub.service.inputTransformers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** What the story prompt transformer puts into a request, in legacy and in profile mode. */
@RunWith(RobolectricTestRunner::class)
class StoryPromptTransformerTest {
    private val mode = PromptInjection.ModeInjection(name = "慢节奏", content = "慢慢推进剧情。")
    private val lighthouse = PromptInjection.RegexInjection(name = "灯塔", keywords = listOf("灯塔"), content = "灯塔已废弃十年。")
    private val castle = PromptInjection.RegexInjection(name = "城堡", keywords = listOf("城堡"), content = "城堡在北方。")
    private val lorebook = Lorebook(name = "海岸", entries = listOf(lighthouse, castle))
    private val settings = Settings(modeInjections = listOf(mode), lorebooks = listOf(lorebook))
    private val card = CharacterCard(name = "林雨", description = "守塔人的女儿", speakingStyle = "简短")

    /**
     * The settings list the injections and lorebooks, and the assistant picks from them by id;
     * cards are given separately.
     */
    private fun ctx(assistant: Assistant, cards: List<CharacterCard> = emptyList()) = TransformContext(
        ApplicationProvider.getApplicationContext(), settings, assistant, Model(modelId = "m"), GlobalContext.get().get(),
        characterCards = cards,
    )

    private val request = listOf(
        UIMessage(role = MessageRole.SYSTEM, parts = listOf(UIMessagePart.Text("你是叙述者。"))),
        UIMessage.user("我和林雨走向灯塔。"),
    )

    @Test
    fun storyPromptTransformerFollowsTheTimeReminder() {
        // The transformer is expected at index 1 of inputTransformers, so adding to or reordering
        // that list breaks this test.
        assertEquals(StoryPromptTransformer, inputTransformers[1])
    }

    @Test
    fun legacyModeInjectsTheSelectedModeAndTriggeredEntries() = runBlocking {
        val assistant = Assistant(modeInjectionIds = setOf(mode.id), lorebookIds = setOf(lorebook.id))
        val out = StoryPromptTransformer.transform(ctx(assistant), request)
        // The size stays 2: the chosen content is added to the existing system message, after its
        // original text, rather than sent as a new message.
        assertEquals(2, out.size)
        val system = out.first().toText()
        assertTrue(system.startsWith("你是叙述者。"))
        assertTrue(system.contains("慢慢推进剧情。") && system.contains("灯塔已废弃十年。"))
        assertFalse(system.contains("城堡在北方。"))
        assertEquals("我和林雨走向灯塔。", out.last().toText())
    }

    @Test
    fun legacyModeWithNothingSelectedLeavesTheRequest() = runBlocking {
        // With no mode and no lorebook chosen, the output must equal the request.
        assertEquals(request, StoryPromptTransformer.transform(ctx(Assistant()), request))
    }

    @Test
    fun profileModeAddsTheSectionsByPriority() = runBlocking {
        val assistant = Assistant(storyMode = StoryMode.INTERACTIVE_NOVEL, modeInjectionIds = setOf(mode.id), lorebookIds = setOf(lorebook.id))
        val system = StoryPromptTransformer.transform(ctx(assistant, listOf(card)), request).first().toText()
        // Each piece must be found (an index of at least 0), and the indices must be ascending.
        // The order is: the original system text, the tool-rules heading, the mode content, the
        // card line built as "- name：description；语气=speakingStyle", then the triggered entry as
        // "来源 lorebook / entry：content".
        val order = listOf("你是叙述者。", "【工具使用规则】", "慢慢推进剧情。", "- 林雨：守塔人的女儿；语气=简短", "来源 海岸 / 灯塔：灯塔已废弃十年。")
            .map { system.indexOf(it) }
        assertTrue(order.toString(), order.none { it < 0 } && order == order.sorted())
        // The untriggered castle entry must stay out, and so must this narrator phrase.
        assertFalse(system.contains("你是互动式文字冒险叙述者") || system.contains("城堡在北方。"))
    }

    @Test
    fun aCardPresentInTheSceneIsAddedThoughTheTextDoesNotNameIt() = runBlocking {
        val captain = CharacterCard(name = "老周", description = "渡船的船长")
        // The second-to-last field is a JSON array that names "老周（船长）", the card's name followed
        // by a note in brackets. The test expects the card to be matched through the scene even
        // though the user text never names it.
        val scene = SceneStateEntity("s", "c", "[]", null, "active", "", "", "", "[\"老周（船长）\"]", "", 0)
        val memory = StoryMemoryPromptContext(null, scene, emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
        val assistant = Assistant(storyMode = StoryMode.INTERACTIVE_NOVEL)
        // copy keeps the rest of the context and adds only the memory, whose other lists are
        // empty.
        val system = StoryPromptTransformer.transform(ctx(assistant, listOf(captain)).copy(memoryContext = memory), request).first().toText()
        assertTrue(system, system.contains("渡船的船长"))
    }
}
