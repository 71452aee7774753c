package me.quanebex.rikkahub.ui.pages.extensions

import android.os.Looper
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.data.model.PromptInjection
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A world book kept through the prompts page's view model reaches the chat request when it is chosen. */
@RunWith(RobolectricTestRunner::class)
class PromptVMTest {
    @Test
    fun aWorldBookChosenForTheConversationPutsOnlyItsMatchedEntryIntoTheRequest() = runBlocking {
        val llm = LlmStandIn().start()
        try {
            // Every assistant allows conversation prompt injection, the setting under which this
            // test expects a conversation's world book to reach the request.
            useStandInModel(llm.baseUrl) { it.copy(assistants = it.assistants.map { a -> a.copy(allowConversationPromptInjection = true) }) }
            val koin = GlobalContext.get()
            val vm = koin.get<PromptVM>()
            val book = Lorebook(
                name = "灯塔镇",
                entries = listOf(
                    PromptInjection.RegexInjection(name = "灯塔", keywords = listOf("灯塔"), content = "灯塔在镇子北端，已熄灭十年。"),
                    PromptInjection.RegexInjection(name = "码头", keywords = listOf("码头"), content = "码头在镇子南端。"),
                ),
            )
            // Saved through the view model, so the book lands in the settings the chat reads.
            vm.saveLorebook(book)
            // the view model's write runs on the main looper
            val end = System.currentTimeMillis() + 5_000
            // Polls for up to five seconds, idling the main looper each round so the queued write
            // can run; the check fails the test once the deadline passes.
            while (book !in vm.settings.value.lorebooks) {
                check(System.currentTimeMillis() < end) { "the world book was not stored" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }

            val service = koin.get<ChatService>()
            val id = Uuid.random()
            // The reference keeps the conversation's session for the send, and it is dropped once
            // generation has ended.
            service.addConversationReference(id)
            // The book is attached by id, so the conversation copy carries only its reference.
            service.saveConversation(id, service.getConversationFlow(id).value.copy(lorebookIds = setOf(book.id)))
            service.sendMessage(id, listOf(UIMessagePart.Text("我们走向灯塔。")))
            // The job state becoming null marks the end of generation; the 20-second timeout fails
            // the test if that never happens.
            withTimeout(20_000) { service.getGenerationJobStateFlow(id).first { it == null } }
            service.removeConversationReference(id)

            val request = llm.requests.first().toString()
            assertTrue(request, "灯塔在镇子北端，已熄灭十年。" in request)
            assertFalse(request, "码头在镇子南端。" in request)
        } finally {
            llm.stop()
        }
    }
}
