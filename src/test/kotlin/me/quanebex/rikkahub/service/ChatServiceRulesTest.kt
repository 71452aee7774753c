/*
 * Checks the pure rules the chat jobs use, title and suggestion clean-up, and runs the input and
 * output transformer lists over single messages with a TransformContext built by ctx. Each
 * transformer takes the context and a message list and returns a new list. The tests therefore
 * fold each list in order, so every step sees the output of the step before it.
 */
package me.quanebex.rikkahub.service

import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.provider.Model
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.ai.transformers.PlaceholderTransformer
import me.quanebex.rikkahub.data.ai.transformers.ThinkTagTransformer
import me.quanebex.rikkahub.data.ai.transformers.TimeReminderTransformer
import me.quanebex.rikkahub.data.ai.transformers.TransformContext
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.AssistantAffectScope
import me.quanebex.rikkahub.data.model.AssistantRegex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The rules the chat jobs rest on: title and suggestion clean-up, and the transformers. */
@RunWith(RobolectricTestRunner::class)
class ChatServiceRulesTest {
    /**
     * Its regex rewrites "答案" to "回答" in assistant messages only, and its name is what {{char}}
     * becomes in the input test.
     */
    private val assistant = Assistant(
        name = "小林",
        regexes = listOf(AssistantRegex(findRegex = "答案", replaceString = "回答", affectingScope = setOf(AssistantAffectScope.ASSISTANT))),
    )

    /**
     * Uses default Settings and a model with id "m"; the last argument is resolved from Koin by
     * the expected parameter type.
     */
    private fun ctx(assistant: Assistant = this.assistant) = TransformContext(
        ApplicationProvider.getApplicationContext(), Settings(), assistant, Model(modelId = "m"), GlobalContext.get().get(),
    )

    private fun text(role: MessageRole, text: String, at: LocalDateTime = LocalDateTime(2025, 1, 1, 10, 0)) =
        UIMessage(role = role, parts = listOf(UIMessagePart.Text(text)), createdAt = at)

    @Test
    fun titlesLoseLabelsMarksAndLength() {
        // Worked example: the leading blank line, "## ", "1. " and "！" are removed, and only the
        // first line is kept.
        assertEquals("雨夜", sanitizeGeneratedConversationTitle("\n## 1. 雨夜！\n第二行"))
        assertEquals("雨中的约定", sanitizeGeneratedConversationTitle("标题：《雨中的约定》"))
        // The input is 18 characters long; the result is cut to 16.
        assertEquals(16, sanitizeGeneratedConversationTitle("一二三四五六七八九十一二三四五六七八").length)
    }

    @Test
    fun suggestionsAreCleanedAndFilledToThree() {
        // One string of four lines: the numbering, the "选项二：" label and the "- " bullet are
        // stripped, the second "打开那扇门" counts once, and lines with "你" or "自由输入" are not kept; the
        // list is then filled up to three.
        val suggestions = normalizeStoryActionSuggestions(listOf("1. 打开那扇门\n选项二：你可以逃跑\n自由输入\n- 打开那扇门"), null)
        assertEquals("打开那扇门", suggestions[0])
        assertEquals(3, suggestions.size)
        assertTrue(suggestions.none { it.contains("你") || it.contains("自由输入") })
    }

    @Test
    fun inputTransformersRunInOrderOverTheRequest() = runBlocking {
        val file = File.createTempFile("note", ".txt").apply { writeText("笔记内容") }
        val message = UIMessage(
            role = MessageRole.USER,
            parts = listOf(UIMessagePart.Text("我叫{{char}}"), UIMessagePart.Document(file.path, "note.txt")),
        )
        // {{char}} becomes the assistant name, and the document part is inlined as a heading plus
        // a fenced copy of the file text. The output stays one message, so no time reminder is
        // added for this assistant.
        val out = inputTransformers.fold(listOf(message)) { acc, t -> t.transform(ctx(), acc) }
        assertEquals(TimeReminderTransformer, inputTransformers.first())
        assertEquals(PlaceholderTransformer, inputTransformers[2])
        assertEquals("我叫小林\n## 文件：note.txt\n```\n笔记内容\n```", out.single().toText())
    }

    @Test
    fun timeRemindersComeFirstAndAfterLongPauses() = runBlocking {
        val messages = listOf(
            text(MessageRole.USER, "早"),
            text(MessageRole.ASSISTANT, "早安", LocalDateTime(2025, 1, 1, 10, 1)),
            text(MessageRole.USER, "晚", LocalDateTime(2025, 1, 1, 12, 1)),
        )
        // Worked example: a reminder opens the list, none follows the one-minute gap to 10:01, and
        // one goes before "晚" for the two-hour gap from 10:01 to 12:01. That gives five messages,
        // with the second reminder at index 3.
        val out = TimeReminderTransformer.transform(ctx(assistant.copy(enableTimeReminder = true)), messages)
        assertEquals(5, out.size)
        assertTrue(out[0].toText().startsWith("[时间提醒]") && out[3].toText().contains("2 小时 0 分钟"))
    }

    @Test
    fun outputTransformersMoveThinkingAndApplyRegexes() = runBlocking {
        assertEquals(ThinkTagTransformer, outputTransformers.first())
        val reply = text(MessageRole.ASSISTANT, "<think>想一想</think>答案是四")
        // The think tag transformer runs first, so the tag's content becomes a Reasoning part at
        // index 0 before the regex rewrites the visible text.
        val out = outputTransformers.fold(listOf(reply)) { acc, t -> t.transform(ctx(), acc) }.single()
        assertEquals("想一想", (out.parts[0] as UIMessagePart.Reasoning).reasoning)
        assertEquals("回答是四", out.toText())
    }
}
