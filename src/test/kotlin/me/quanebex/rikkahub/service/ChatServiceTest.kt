/*
 * Runs the basic chat actions of ChatService (send, regenerate, edit, delete, translate and
 * titling) against an LlmStandIn server started without scripted replies. That server answers with
 * "回复：" followed by the prompt text, so every expected string can be worked out from the request.
 * setUp starts the server, points the app's model at it and takes a reference on a random
 * conversation id; tearDown releases both. Each test acts through the service and then either
 * waits for the generation job state to clear or polls the repository, because some stores finish
 * after the call returns.
 */
package me.quanebex.rikkahub.service

import java.util.Locale
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The chat jobs of [ChatService], through the app's Koin graph, against the model stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatServiceTest {
    private lateinit var llm: LlmStandIn
    private lateinit var service: ChatService
    private lateinit var repository: ConversationRepository
    private val id = Uuid.random()

    @Before
    fun setUp() = runBlocking {
        llm = LlmStandIn().start()
        useStandInModel(llm.baseUrl)
        service = GlobalContext.get().get()
        repository = GlobalContext.get().get()
        service.addConversationReference(id)
    }

    @After
    fun tearDown() {
        service.removeConversationReference(id)
        llm.stop()
    }

    /** Waits for the running generation to end, then reads the stored conversation. */
    private suspend fun awaitGeneration(): Conversation = withTimeout(20_000) {
        service.getGenerationJobStateFlow(id).first { it == null }
        repository.getConversationById(id)!!
    }

    /** Waits until the stored conversation passes [check]. */
    private suspend fun awaitStored(check: (Conversation) -> Boolean): Conversation = withTimeout(20_000) {
        while (true) {
            // takeIf yields null until check passes, so the loop retries every 50 ms and leaves
            // only through the labelled return.
            repository.getConversationById(id)?.takeIf(check)?.let { return@withTimeout it }
            delay(50)
        }
        // Gives the lambda a last expression of type Nothing, so it type-checks as returning a
        // Conversation; it is never reached.
        @Suppress("UNREACHABLE_CODE") error("unreachable")
    }

    private suspend fun send(text: String): Conversation {
        service.sendMessage(id, listOf(UIMessagePart.Text(text)), answer = true)
        return awaitGeneration()
    }

    @Test
    fun sendSavesTheStreamedReply() = runBlocking {
        val conversation = send("你好")
        assertEquals(listOf("你好", "回复：你好"), conversation.currentMessages.map { it.toText() })
    }

    @Test
    fun regenerateAddsANewAlternativeReply() = runBlocking {
        val reply = send("你好").currentMessages[1]
        service.regenerateAtMessage(id, reply)
        // The regenerated reply is added to node 1 as a second alternative and selected, so
        // selectIndex is 1; because the reply is an echo, its text matches the first reply.
        val node = awaitGeneration().messageNodes[1]
        assertEquals(2, node.messages.size)
        assertEquals(1, node.selectIndex)
        assertEquals("回复：你好", node.currentMessage.toText())
    }

    @Test
    fun editAnswersTheEditedMessage() = runBlocking {
        val question = send("你好").currentMessages[0]
        // Editing the question adds an alternative to node 0 and answers the new text.
        service.handleMessageEdit(id, listOf(UIMessagePart.Text("再见")), question.id)
        val conversation = awaitGeneration()
        assertEquals(listOf("再见", "回复：再见"), conversation.currentMessages.map { it.toText() })
        assertEquals(2, conversation.messageNodes[0].messages.size)
    }

    @Test
    fun deleteRemovesTheMessage() = runBlocking {
        val reply = send("你好").currentMessages[1]
        service.deleteMessage(id, reply)
        assertEquals(listOf("你好"), awaitStored { it.messageNodes.size == 1 }.currentMessages.map { it.toText() })
    }

    @Test
    fun deletingAnEarlierAlternativeKeepsTheShownReply() = runBlocking {
        send("你好")
        repeat(2) {
            service.regenerateAtMessage(id, repository.getConversationById(id)!!.currentMessages[1])
            awaitGeneration()
        }
        val conversation = repository.getConversationById(id)!!
        val node = conversation.messageNodes[1]
        // After two regenerations node 1 holds three replies. Showing index 1 and then deleting
        // index 0 checks that the shown reply stays selected after the list shifts down.
        service.saveConversation(id, conversation.copy(messageNodes = listOf(conversation.messageNodes[0], node.copy(selectIndex = 1))))
        service.deleteMessage(id, node.messages[0])
        assertEquals(node.messages[1].id, awaitStored { it.messageNodes[1].messages.size == 2 }.messageNodes[1].currentMessage.id)
    }

    @Test
    fun translateStoresTheTranslation() = runBlocking {
        val reply = send("你好").currentMessages[1]
        service.translateMessage(id, reply, Locale.ENGLISH)
        val translation = awaitStored { it.currentMessages[1].translation?.startsWith("回复：") == true }
            .currentMessages[1].translation!!
        // The echo reply is "回复：" plus the translation prompt, which starts with the instruction
        // naming English as 英语 and ends with the reply text.
        assertTrue(translation, translation.startsWith("回复：将以下内容翻译成英语") && translation.endsWith("回复：你好"))
    }

    @Test
    fun theFirstReplyNamesTheConversation() = runBlocking {
        val title = send("你好").title
        // The expected title is the echoed title prompt run through the sanitizer, so the stored
        // title must have gone through the same clean-up.
        assertEquals(sanitizeGeneratedConversationTitle("回复：为以下对话起一个不超过16个字的标题，只输出标题："), title)
        assertTrue(title.isNotBlank() && title.length <= 16)
    }
}
