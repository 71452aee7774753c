package me.quanebex.rikkahub.ui.pages.extensions

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.toMessageNode
import me.quanebex.rikkahub.data.repository.BookChapterRepository
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.StoryMemoryResetScope
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The workbench's background work through its view model from the app's Koin graph, against the
 * model stand-in (its replies served in order): scan, stop, reset, event times, cards and chapters.
 */
@RunWith(RobolectricTestRunner::class)
class StoryMemoryWorkbenchScanTest {
    /**
     * Declared before the fields, so it runs before their Koin lookups; Kotlin runs init blocks
     * and property initializers in declaration order.
     */
    init {
        // the database of this test's app, not one a test before it opened in this process
        AppDatabase.closeInstance()
    }

    private val koin = GlobalContext.get()
    private val vm = koin.get<StoryMemoryWorkbenchVM>()
    private val chatService = koin.get<ChatService>()
    private val events = koin.get<StoryEventRepository>()
    private val facts = koin.get<RelationshipFactRepository>()
    /**
     * uuid keys the session and the conversation in ChatService, while its string form id is what
     * the view model and the story repositories take.
     */
    private val uuid = Uuid.random()
    private val id = uuid.toString()
    /**
     * Set by start, which each test calls first; tearDown stops it.
     */
    private lateinit var llm: LlmStandIn

    /**
     * A scan reply holding one relationship from 我 to 林雨 and one event titled 灯塔下的旧信, the two
     * records the first test expects to wait for review.
     */
    private val scanJson = """{"relationshipFacts":[{"subjectName":"我","targetName":"林雨","relationType":"同伴","summary":"一起查信","confidence":0.8}],
        "storyEvents":[{"title":"灯塔下的旧信","summary":"我和林雨在灯塔下发现了一封旧信","charactersInvolved":["林雨"],"locationLabel":"灯塔","importance":3,"eventType":"发现"}]}"""

    /**
     * Starts the stand-in with [replies] (or points the model at [baseUrl]) and stores a
     * conversation of a question and its reply, held by its session.
     */
    private fun start(vararg replies: String, baseUrl: String? = null) = runBlocking {
        llm = LlmStandIn(replies = replies.toList()).start()
        // The embedding model id is set to the chat model's id, so an embedding model is
        // configured next to the chat model.
        useStandInModel(baseUrl ?: llm.baseUrl) { it.copy(embeddingModelId = it.chatModelId) }
        chatService.addConversationReference(uuid)
        // Waits for the session's own load, if one is running, before saving, so that load cannot
        // finish after the save.
        chatService.getOrCreateSession(uuid).loadJob?.join()
        chatService.saveConversation(
            uuid,
            Conversation(
                id = uuid,
                assistantId = koin.get<SettingsStore>().settingsFlow.value.assistantId,
                messageNodes = listOf(
                    UIMessage.user("我和林雨在灯塔下发现了一封旧信。").toMessageNode(),
                    UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text("林雨展开了信纸。"))).toMessageNode(),
                ),
            ),
        )
    }

    @After
    fun tearDown() {
        chatService.removeConversationReference(uuid)
        llm.stop()
    }

    /**
     * A getter, so each read looks the session up again and gives its status flow, which the time
     * test also writes.
     */
    private val status get() = chatService.getOrCreateSession(uuid).storyMemoryUpdateStatus

    /** Waits until the scan or timeline job of the session has ended, and gives its outcome. */
    private fun awaitOutcome(): StoryMemoryUpdateStatus = runBlocking {
        withTimeout(20_000) {
            // The job may be null or already finished, in which case join returns at once and the
            // status filter below decides.
            chatService.getOrCreateSession(uuid).storyMemoryScanJob?.join()
            // Idle and Scanning are skipped, so the first other status, such as Updated or
            // Canceled, is returned.
            status.first { it != StoryMemoryUpdateStatus.Idle && it !is StoryMemoryUpdateStatus.Scanning }
        }
    }

    /**
     * Builds an active event whose summary is its title followed by 的经过, the text the time test
     * looks for in requests; the story time is stored as given.
     */
    private fun event(title: String, storyStartTime: String) = StoryEventEntity(
        id = Uuid.random().toString(), conversationId = id, branchPath = "[]", messageNodeId = null,
        sourceMessageId = null, status = "active", title = title, summary = "$title 的经过", charactersInvolved = "[]",
        locationLabel = "灯塔", importance = 3, eventType = "发现", embeddingBlob = null, embeddingJson = null,
        embeddingModelId = null, embeddingDimension = null, createdAt = 1, updatedAt = 1, storyStartTime = storyStartTime,
    )

    /**
     * Reads straight from the DAO with the pending status, where scanned records wait for review.
     */
    private fun pendingEvents() = runBlocking { koin.get<StoryEventDAO>().listByConversationId(id, "pending") }

    @Test
    fun aScanStoresItsEventAndRelationshipForReview() {
        // Replies are served in order, so the scan's first request gets scanJson.
        start(scanJson, "不知道")
        vm.updateStoryMemory(id)
        assertTrue(awaitOutcome() is StoryMemoryUpdateStatus.Updated)
        assertEquals(listOf("灯塔下的旧信"), pendingEvents().map { it.title })
        // single() fails unless exactly one relationship is pending.
        val fact = runBlocking { facts.observePending().first() }.single()
        assertEquals(id to "林雨", fact.conversationId to fact.targetName)
    }

    @Test
    fun aStoppedScanEndsCanceled() {
        // The socket is bound but never accepted or answered, so the request hangs and the scan
        // stays in Scanning until it is stopped; use closes the socket when the block ends.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
            start(baseUrl = "http://127.0.0.1:${silent.localPort}/v1")
            vm.updateStoryMemory(id)
            // Stopping is only meaningful once the scan is running, so this waits for Scanning.
            runBlocking { withTimeout(20_000) { status.first { it is StoryMemoryUpdateStatus.Scanning } } }
            // a second scan is not started while one runs
            val job = chatService.getOrCreateSession(uuid).storyMemoryScanJob
            vm.updateStoryMemory(id)
            // Reference equality shows that the second call kept the running job and did not
            // replace it.
            assertTrue(job === chatService.getOrCreateSession(uuid).storyMemoryScanJob)
            vm.stopStoryMemoryUpdate(id)
            // awaitOutcome joins the stopped job and must then read Canceled.
            assertEquals(StoryMemoryUpdateStatus.Canceled, awaitOutcome())
        }
    }

    @Test
    fun aResetOfEventsRescansThemAndKeepsTheRelationships() {
        // The reset's scan reply holds only an event and no relationships.
        start("""{"storyEvents":[{"title":"灯塔下的旧信","summary":"我和林雨在灯塔下发现了一封旧信","importance":3}]}""", "不知道")
        val old = event("灯塔下的旧信", "第一夜")
        val fact = RelationshipFactEntity(
            id = "f1", conversationId = id, branchPath = "[]", subjectCardId = null, subjectName = "我",
            targetCardId = null, targetName = "林雨", relationType = "同伴", summary = "一起查信", confidence = 0.8f,
            sourceEventId = null, sourceMessageId = null, status = "active", validFrom = 1, validTo = null, isCurrent = true, updatedAt = 1,
        )
        runBlocking {
            // Seeds an active event and a current relationship f1, so the reset's effect on each
            // can be told apart.
            events.upsertAll(listOf(old))
            facts.applyMergePlan(emptyList(), listOf(fact), 1)
        }
        // Only the events scope is reset, so the relationship must be kept.
        vm.resetStoryMemory(id, setOf(StoryMemoryResetScope.EVENTS))
        assertTrue(awaitOutcome() is StoryMemoryUpdateStatus.Updated)
        // the old event deleted, the scan's event back for review
        assertTrue(runBlocking { events.listByConversationId(id) }.isEmpty())
        assertEquals(listOf("灯塔下的旧信"), pendingEvents().map { it.title })
        // f1 is still the only current relationship.
        assertEquals(listOf("f1"), runBlocking { facts.listCurrentByConversationId(id) }.map { it.id })
    }

    @Test
    fun inferringTimesTakesTheUntimedEventsOrAll() {
        // Two replies, one for each inference run: the first times only 拆开旧信, the second times
        // both events.
        start(
            """{"events":[{"title":"拆开旧信","storyStartTime":"1997-12-24 20:00"}]}""",
            """{"events":[{"title":"灯塔下的旧信","storyStartTime":"1997-12-24 19:00"},{"title":"拆开旧信","storyStartTime":"1997-12-24 21:00"}]}""",
        )
        // One event already has a time and the other has a blank one, so a run with onlyMissing
        // has exactly one event to send.
        runBlocking { events.upsertAll(listOf(event("灯塔下的旧信", "1997-12-24T19:40"), event("拆开旧信", ""))) }
        vm.inferEventTimes(id, onlyMissing = true)
        assertTrue(awaitOutcome() is StoryMemoryUpdateStatus.Updated)
        val onlyMissing = llm.requests.last().toString()
        // The summaries in the request show which events were sent: only the untimed one's.
        assertTrue(onlyMissing.contains("拆开旧信 的经过") && !onlyMissing.contains("灯塔下的旧信 的经过"))
        val timesAfterMissing = runBlocking { events.listByConversationId(id) }.associate { it.title to it.storyStartTime }
        // The reply's 1997-12-24 20:00 is stored as 1997-12-24T20:00, and the timed event keeps
        // its 19:40.
        assertEquals(mapOf("灯塔下的旧信" to "1997-12-24T19:40", "拆开旧信" to "1997-12-24T20:00"), timesAfterMissing)

        // Setting the status back to Idle keeps the next awaitOutcome from returning the first
        // run's Updated at once.
        status.value = StoryMemoryUpdateStatus.Idle
        vm.inferEventTimes(id, onlyMissing = false)
        assertTrue(awaitOutcome() is StoryMemoryUpdateStatus.Updated)
        val times = runBlocking { events.listByConversationId(id) }.associate { it.title to it.storyStartTime }
        // With onlyMissing false both events are sent and both times are replaced, so 19:40
        // becomes 19:00 and 20:00 becomes 21:00.
        assertEquals(mapOf("灯塔下的旧信" to "1997-12-24T19:00", "拆开旧信" to "1997-12-24T21:00"), times)
    }

    @Test
    fun generatedCardsAreStored() {
        // A card reply with no updates and one new character, 林雨, with an outfit.
        start("""{"updates": [], "newCharacters": [{"name": "林雨", "aliases": [], "fixedContent": "守塔人的孙女。", "outfitContent": "灰色雨衣"}]}""")
        vm.generateCharacterCards(id)
        val cards = runBlocking {
            withTimeout(20_000) {
                val repository = koin.get<ConversationRepository>()
                // Polls the stored conversation every 50 ms until it has cards; !! fails if the
                // conversation is not found.
                var stored = repository.getConversationById(uuid)!!.characterCards
                while (stored.isEmpty()) {
                    delay(50)
                    stored = repository.getConversationById(uuid)!!.characterCards
                }
                stored
            }
        }
        // single() also fails if the reply produced more than one card.
        assertEquals("林雨" to "灰色雨衣", cards.single().name to cards.single().outfitContent)
    }

    /** Waits until the conversation's one chapter is as [done] wants it. */
    private fun awaitChapter(done: (BookChapterEntity) -> Boolean): BookChapterEntity = runBlocking {
        withTimeout(20_000) {
            val chapters = koin.get<BookChapterRepository>()
            // singleOrNull stays null while there is no chapter or more than one, so the loop only
            // ends on exactly one chapter that satisfies done, or on the timeout.
            var chapter = chapters.listByConversationId(id).singleOrNull()
            while (chapter == null || !done(chapter)) {
                delay(50)
                chapter = chapters.listByConversationId(id).singleOrNull()
            }
            chapter
        }
    }

    @Test
    fun aChapterGoalMakesTheFirstChapterWithIt() {
        // No replies are queued for this test.
        start()
        vm.setCurrentChapterGoal(id, "寻找钥匙")
        val chapter = awaitChapter { it.goal.isNotBlank() }
        // Setting a goal with no chapter yet makes chapter 1, active, with that goal.
        assertEquals(Triple(1, "寻找钥匙", "active"), Triple(chapter.chapterIndex, chapter.goal, chapter.status))
    }

    @Test
    fun anEndedChapterIsCompletedWithTheRepliedSummary() {
        // The reply supplies the closed chapter's title and summary.
        start("""{"title":"灯塔旧信","summary":"旧信出自守塔人。"}""")
        vm.setCurrentChapterGoal(id, "寻找钥匙")
        // The goal's chapter must exist before it is closed.
        awaitChapter { it.goal.isNotBlank() }
        vm.closeCurrentChapter(id)
        val chapter = awaitChapter { it.status == "completed" }
        assertEquals("灯塔旧信" to "旧信出自守塔人。", chapter.title to chapter.summary)
        // The last request, the one for the summary, must carry the chapter's goal.
        assertTrue(llm.requests.last().toString().contains("寻找钥匙"))
    }
}
