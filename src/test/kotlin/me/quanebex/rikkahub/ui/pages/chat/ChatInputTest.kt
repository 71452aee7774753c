package me.quanebex.rikkahub.ui.pages.chat

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppDriver
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The chat input: files and cards from the + sheet (添加), 仅发送, 停止 and the story directions
 * (native graphics, as the start command runs: the sheets need real layout to settle).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatInputTest {
    /**
     * Files written here are deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Three lines in one reply, which the suggestion request turns into three directions.
     */
    private val llm = LlmStandIn(replies = listOf("推开门看看\n躲到柜台后面\n叫醒艾琳")).start()

    /**
     * Null until start runs, so tearDown also works when a test fails before the app opens.
     */
    private var app: AppDriver? = null

    /** The app, closed after the test so that no frame of it is left pending for the next one. */
    private fun start(): AppDriver = AppDriver().also { app = it }

    @After
    fun tearDown() {
        // Finishing and then settling lets the app's pending frames run before the next test.
        app?.finish()
        app?.settle()
        llm.stop()
    }

    private fun file(name: String, text: String): File = folder.newFile(name).apply { writeText(text) }

    @Test
    fun aPickedDocumentReachesThePrompt() {
        runBlocking { useStandInModel(llm.baseUrl) }
        val app = start()
        app.tap("添加")
        app.tap("文档")
        app.pick(file("note.txt", "艾琳把信放在桌上。"))
        app.settle(1000)
        // The picked file shows as an attachment chip before sending.
        assertTrue(app.texts().toString(), "[文件：note.txt]" in app.texts())
        app.tap("发送")
        app.settle(3000)
        // The first prompt is the file's text in a fenced block under a heading with its name.
        assertEquals(app.texts().toString(), listOf("## 文件：note.txt\n```\n艾琳把信放在桌上。\n```"), llm.prompts.take(1))
        // The chip stays on the sent message.
        assertTrue(app.texts().toString(), "[文件：note.txt]" in app.texts())
    }

    @Test
    fun quickSendAddsNoReplyAndADirectionFillsTheInput() {
        runBlocking { useStandInModel(llm.baseUrl) }
        val app = start()
        app.type("夜深了")
        // Quick send stores the message without asking for a reply; the next check finds no
        // requests.
        app.tap("仅发送")
        app.settle(1000)
        assertTrue(app.texts().toString(), "夜深了" in app.texts() && "1 条消息" in app.texts())
        assertTrue(llm.requests.isEmpty())

        app.tap("生成建议")
        app.settle(2000)
        // Tapping one puts it in the input, and the list of directions closes.
        app.tap("躲到柜台后面")
        val texts = app.texts()
        assertTrue(texts.toString(), "躲到柜台后面" in texts && "推开门看看" !in texts)
    }

    @Test
    fun importAddsTheCard() {
        // No model is set, because importing a card makes no request.
        val app = start()
        app.tap("添加")
        app.tap("导入角色卡")
        app.tap("选择文件")
        app.pick(file("card.json", """{"name": "Irene", "outfitContent": "灰色斗篷"}"""))
        assertTrue(app.texts().toString(), "Irene" in app.texts())
        // The typed name is the one the card list must show after import, marked on.
        app.type("艾琳")
        app.tap("导入")
        val texts = app.texts()
        assertTrue(texts.toString(), "选择角色卡" in texts && "艾琳" in texts && "[开]" in texts)
    }

    @Test
    fun stopKeepsWhatStreamed() {
        val release = CountDownLatch(1)
        // Streams one piece of a reply, then holds the stream open until the test ends.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                exchange.requestBody.readBytes()
                exchange.responseHeaders.add("Content-Type", "text/event-stream")
                // Length 0 means chunked, so the body can stream without a known size.
                exchange.sendResponseHeaders(200, 0)
                // One server-sent event carrying a chat-completions delta with the partial reply.
                exchange.responseBody.write("data: {\"choices\":[{\"index\":0,\"delta\":{\"role\":\"assistant\",\"content\":\"艾琳推开门\"}}]}\n\n".toByteArray())
                exchange.responseBody.flush()
                // Blocks the handler until the finally block releases it, keeping the stream open.
                release.await()
                exchange.close()
            }
            // A cached pool, so a blocked handler does not stall further requests.
            executor = Executors.newCachedThreadPool()
            start()
        }
        try {
            runBlocking { useStandInModel("http://127.0.0.1:${server.address.port}/v1") }
            val app = start()
            app.type("开门")
            app.tap("发送")
            // Until the first piece shows (the first request of a test run takes a while).
            repeat(40) { if ("艾琳推开门" !in app.texts()) app.settle(250) }
            assertTrue(app.texts().toString(), "艾琳推开门" in app.texts() && "停止" in app.texts())
            app.tap("停止")
            app.settle(500)
            val texts = app.texts()
            // After stopping, the partial text stays, and the button is back to 发送.
            assertTrue(texts.toString(), "艾琳推开门" in texts && "发送" in texts && "停止" !in texts)
            // It is stored too, as the next start finds it.
            val koin = GlobalContext.get()
            val stored = runBlocking {
                val repository = koin.get<ConversationRepository>()
                val assistantId = koin.get<SettingsStore>().settingsFlow.value.assistantId
                // single requires the assistant to have exactly one recent conversation, which is
                // the one just sent.
                repository.getConversationById(repository.getRecentConversations(assistantId).first().single().id)!!
            }
            assertEquals("艾琳推开门", stored.currentMessages.last().toText())
        } finally {
            // Released before stopping the server, so the handler thread can end.
            release.countDown()
            server.stop(0)
        }
    }
}
