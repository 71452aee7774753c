/*
 * Round-trips a Conversation through ConversationRepository from the Koin graph: insert, read
 * back, update, read back, delete. The check is data-class equality with what was written, so
 * every field, including both message nodes, the selectIndex of 1 on the two-answer node and the
 * fixed Instants, must come back unchanged.
 */
package me.quanebex.rikkahub.data.repository

import kotlinx.coroutines.runBlocking
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.MessageNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import kotlin.uuid.Uuid

@RunWith(RobolectricTestRunner::class)
class ConversationRepositoryTest {
    @Test
    fun savesAndReadsBackAConversationWithItsNodes() = runBlocking {
        val repository = GlobalContext.get().get<ConversationRepository>()
        val question = UIMessage(role = MessageRole.USER, parts = listOf(UIMessagePart.Text("你好")))
        val answers = listOf("一", "二").map { UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text(it))) }
        val conversation = Conversation(
            assistantId = Uuid.random(),
            title = "标题",
            messageNodes = listOf(MessageNode(messages = listOf(question)), MessageNode(messages = answers, selectIndex = 1)),
            createAt = Instant.ofEpochMilli(1_000),
            updateAt = Instant.ofEpochMilli(2_000),
        )
        repository.insertConversation(conversation)
        assertEquals(conversation, repository.getConversationById(conversation.id))

        // Keeping only the question node checks that an update removes nodes no longer present
        // rather than only rewriting the ones left.
        val edited = conversation.copy(messageNodes = conversation.messageNodes.take(1))
        repository.updateConversation(edited)
        assertEquals(edited, repository.getConversationById(conversation.id))

        repository.deleteConversation(edited)
        // After deletion a lookup by the same id gives null rather than throwing.
        assertNull(repository.getConversationById(conversation.id))
    }
}
