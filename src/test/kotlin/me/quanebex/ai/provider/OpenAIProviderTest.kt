/*
 * Runs the OpenAI provider against LlmStandIn's local HTTP server through a real Ktor OkHttp
 * client. Each test gets a fresh server, client and OpenAI setting whose baseUrl is that server's,
 * and the provider is whichever one ProviderManager returns for that setting. The tests cover one
 * whole reply, a stream folded into messages, and embeddings.
 */
package me.quanebex.ai.provider

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.flow.fold
import kotlinx.coroutines.runBlocking
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.handleMessageChunk
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenAIProviderTest {
    private lateinit var llm: LlmStandIn
    private lateinit var client: HttpClient
    private lateinit var setting: ProviderSetting
    private lateinit var provider: Provider<ProviderSetting>
    private val model = Model(modelId = "stand-in")

    @Before
    fun setUp() {
        llm = LlmStandIn().start()
        client = HttpClient(OkHttp)
        setting = ProviderSetting.OpenAI(baseUrl = llm.baseUrl, apiKey = "key", models = listOf(model))
        provider = ProviderManager(client).getProviderByType(setting)
    }

    @After
    fun tearDown() {
        // The client is closed before the server stops, so that teardown reverses the order of
        // setUp.
        client.close()
        llm.stop()
    }

    @Test
    fun generateTextReturnsTheReply() = runBlocking {
        val chunk = provider.generateText(setting, listOf(UIMessage.user("你好")), TextGenerationParams(model))
        assertEquals("回复：你好", chunk.choices[0].message?.toText())
        // The `!!` makes the test fail with an exception when the reply carries no usage.
        assertTrue(chunk.usage!!.promptTokens > 0)
    }

    @Test
    fun streamedChunksFoldIntoTheWholeReply() = runBlocking {
        val question = UIMessage.user("讲一个很长的故事吧")
        // The fold starts from a list that holds only the question and hands each chunk to
        // handleMessageChunk. Exactly two messages must come out, so every chunk has to merge into
        // one assistant message rather than add one message per chunk.
        val messages = provider.streamText(setting, listOf(question), TextGenerationParams(model))
            .fold(listOf(question)) { acc, chunk -> acc.handleMessageChunk(chunk, model) }
        assertEquals(2, messages.size)
        assertEquals(MessageRole.ASSISTANT, messages[1].role)
        assertEquals("回复：讲一个很长的故事吧", messages[1].toText())
    }

    @Test
    fun generateEmbeddingGivesOneVectorPerInput() = runBlocking {
        // Three inputs must give three vectors, one for each input, each with 64 entries.
        val result = provider.generateEmbedding(setting, EmbeddingGenerationParams(model, listOf("春天", "秋天", "雪")))
        assertEquals(3, result.embeddings.size)
        assertTrue(result.embeddings.all { it.size == 64 })
    }
}
