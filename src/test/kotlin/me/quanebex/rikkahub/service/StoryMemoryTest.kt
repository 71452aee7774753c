/*
 * Tests the story-memory jobs of ChatService: the update after each reply, full scans and their
 * cancel, timeline maintenance, scoped resets, and a story tool the model can call. start scripts
 * the model's replies in call order, makes the chat model the embedding model as well, and waits
 * for the session to load. Results are checked through the session's storyMemoryUpdateStatus and
 * through DAOs and repositories taken from the global Koin context. Memory jobs run after the
 * reply, so the helpers wait on the status flow or poll the repository, each under a 20-second
 * limit.
 */
package me.quanebex.rikkahub.service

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
import me.quanebex.rikkahub.data.db.dao.SceneStateDAO
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryMode
import me.quanebex.rikkahub.data.model.toMessageNode
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The story memory of [ChatService] through the app's Koin graph, against the model stand-in. */
@RunWith(RobolectricTestRunner::class)
class StoryMemoryTest {
    private lateinit var llm: LlmStandIn
    private lateinit var service: ChatService
    private val settingsStore get() = GlobalContext.get().get<SettingsStore>()
    private val id = Uuid.random()

    /**
     * One memory extraction reply with a chapter intent, a scene, one event involving 林雨 and one
     * user preference; the tests find these stored as pending or candidate rows.
     */
    private val memoryJson = """{"chapterIntent":{"requiredBeats":["查明旧信的来历"]},
        "sceneState":{"timeLabel":"夜晚","locationLabel":"灯塔","situationSummary":"两人在灯塔下读信","presentCharacterNames":["林雨"]},
        "storyEvents":[{"title":"灯塔下的旧信","summary":"我和林雨在灯塔下发现了一封旧信","charactersInvolved":["林雨"],"locationLabel":"灯塔","importance":3,"eventType":"发现"}],
        "userPreferences":[{"preferenceType":"likes","summary":"喜欢旧物牵出的悬疑线索","evidence":"我喜欢这种旧信里的悬疑","confidence":0.9}]}"""

    /**
     * Starts the stand-in with [replies], makes its model the chat and embedding model (served at
     * [baseUrl], else by the stand-in), holds the session.
     */
    private fun start(vararg replies: String, baseUrl: String? = null) = runBlocking {
        llm = LlmStandIn(replies = replies.toList()).start()
        // Embedding requests go to the same server as chat, so stored events get their embedding
        // from it.
        useStandInModel(baseUrl ?: llm.baseUrl) { it.copy(embeddingModelId = it.chatModelId) }
        service = GlobalContext.get().get()
        service.addConversationReference(id)
        // Joining loadJob lets the session finish loading before the test saves or sends.
        service.getOrCreateSession(id).loadJob?.join()
    }

    @After
    fun tearDown() {
        service.removeConversationReference(id)
        llm.stop()
    }

    /** Sends [text] and waits until the story-memory job after the reply has ended. */
    private suspend fun send(text: String): StoryMemoryUpdateStatus = withTimeout(20_000) {
        val status = service.getOrCreateSession(id).storyMemoryUpdateStatus
        // Reset first, so that first() below cannot return the finished status of an earlier send.
        status.value = StoryMemoryUpdateStatus.Idle
        service.sendMessage(id, listOf(UIMessagePart.Text(text)))
        // Returns the first status past Idle and Updating, which is the outcome of the memory job
        // for this send.
        status.first { it != StoryMemoryUpdateStatus.Idle && it != StoryMemoryUpdateStatus.Updating }
    }

    @Test
    fun aReplyUpdatesTheStoryMemory() = runBlocking {
        // Replies in call order: the story reply, the title, an empty object for the next call,
        // then memoryJson.
        start("你们在灯塔下展开了信纸。", "灯塔旧信", "{}", memoryJson)
        val status = send("我和林雨在灯塔下发现了一封旧信。")
        val intent = (status as StoryMemoryUpdateStatus.Updated).context.chapterIntent!!
        assertTrue(intent.requiredBeats, intent.requiredBeats.contains("查明旧信的来历"))
        val event = GlobalContext.get().get<StoryEventDAO>().listByConversationId(id.toString(), "pending").single()
        assertEquals("灯塔下的旧信", event.title)
        assertEquals(64, event.embeddingDimension)
        val preference = GlobalContext.get().get<UserPreferenceMemoryRepository>().listByConversationId(id.toString()).single()
        // A preference taken from a reply is stored with status candidate.
        assertEquals("likes" to "candidate", preference.category to preference.status)
    }

    @Test
    fun anEchoedPromptStoresNothing() = runBlocking {
        // No replies are scripted, so each call gets its prompt echoed back; the job skips this
        // and stores no events or scenes.
        start()
        assertEquals(StoryMemoryUpdateStatus.Skipped, send("我和林雨在灯塔下发现了一封旧信。"))
        assertTrue(GlobalContext.get().get<StoryEventDAO>().listByConversationId(id.toString(), "pending").isEmpty())
        assertTrue(GlobalContext.get().get<SceneStateDAO>().listByConversationId(id.toString(), "pending").isEmpty())
    }

    @Test
    fun anActiveSceneGoesIntoTheNextStoryRequest() = runBlocking {
        // The story turn asks the clarification gate, the planner and the plan's review before the reply.
        start("你们在灯塔下展开了信纸。", "灯塔旧信", "{}", memoryJson, """{"shouldAsk":false}""", """{"dramaticQuestion":"信里写了什么"}""", """{"passed":true}""")
        send("我和林雨在灯塔下发现了一封旧信。")
        val scene = GlobalContext.get().get<SceneStateDAO>().listByConversationId(id.toString(), "pending").single()
        // The pending scene is marked active for the next story request; story mode is then
        // switched and the settings flow awaited before the second send.
        GlobalContext.get().get<SceneStateRepository>().replace(scene.copy(status = "active"))
        settingsStore.update { it.copy(assistants = it.assistants.map { a -> a.copy(storyMode = StoryMode.INTERACTIVE_NOVEL) }) }
        settingsStore.settingsFlow.first { it.assistants.first().storyMode == StoryMode.INTERACTIVE_NOVEL }
        // Cleared so that indexes count only the second turn's calls: gate, planner, plan review,
        // then the story request at index 3.
        llm.requests.clear()
        send("我们拆开信。")
        assertTrue(llm.requests.elementAt(3).toString().contains("地点：灯塔"))
    }

    @Test
    fun aTimeReplyMovesTheStoryClock() = runBlocking {
        // The fifth reply answers the time step with the elapsed time, a new story time and a new
        // location.
        start("夜色渐深。", "灯塔之夜", "{}", "{}", """{"elapsed":"30 minutes","newStoryTime":"1997-12-24 20:10","newLocation":"灯塔顶层"}""")
        // The conversation's storyEpoch sets the story clock before the send.
        service.saveConversation(id, Conversation(id = id, assistantId = settingsStore.settingsFlow.value.assistantId, storyEpoch = "1997-12-24T19:40"))
        send("我们登上灯塔。")
        val repository = GlobalContext.get().get<ConversationRepository>()
        val stored = withTimeout(20_000) {
            // Polls until the location is written, because the time step stores its result after
            // the reply job.
            while (repository.getConversationById(id)?.currentLocation.isNullOrBlank()) delay(50)
            repository.getConversationById(id)!!
        }
        // The reply's space-separated date and time is stored in the "T" form that
        // normalizeStoryTimeText produces.
        assertEquals("1997-12-24T20:10", stored.currentStoryTime)
        assertEquals("灯塔顶层", stored.currentLocation)
    }

    /**
     * A timeline reply that gives the event titled "灯塔下的旧信" a start time and a location.
     */
    private val timelineJson = """{"events":[{"title":"灯塔下的旧信","storyStartTime":"1997-12-24 19:40","locationLabel":"灯塔"}]}"""
    private val storyEvents get() = GlobalContext.get().get<StoryEventRepository>()

    /** Saves the conversation of a question and its reply. */
    private suspend fun saveStory() = service.saveConversation(
        id,
        Conversation(
            id = id,
            assistantId = settingsStore.settingsFlow.value.assistantId,
            messageNodes = listOf(
                UIMessage.user("我和林雨在灯塔下发现了一封旧信。").toMessageNode(),
                UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text("你们展开了信纸。"))).toMessageNode(),
            ),
        ),
    )

    /**
     * An active event with no start time, no location and no embedding, used by the timeline and
     * reset tests.
     */
    private fun event(title: String) = StoryEventEntity(
        id = Uuid.random().toString(), conversationId = id.toString(), branchPath = "[]", messageNodeId = null,
        sourceMessageId = null, status = "active", title = title, summary = "我和林雨在灯塔下发现了一封旧信", charactersInvolved = "[]",
        locationLabel = "", importance = 3, eventType = "信息", embeddingBlob = null, embeddingJson = null,
        embeddingModelId = null, embeddingDimension = null, createdAt = 1, updatedAt = 1, storyStartTime = "",
    )

    /** Waits until the story-memory job of the session has ended. */
    private suspend fun awaitMemoryJob(): StoryMemoryUpdateStatus = withTimeout(20_000) {
        service.getOrCreateSession(id).storyMemoryUpdateStatus.first {
            // Scanning is skipped as well, so a scan in progress does not count as the end.
            it != StoryMemoryUpdateStatus.Idle && it != StoryMemoryUpdateStatus.Updating && it !is StoryMemoryUpdateStatus.Scanning
        }
    }

    @Test
    fun aScanStoresTheConversationOnceWithItsTimeline() = runBlocking {
        start(memoryJson, timelineJson)
        saveStory()
        val session = service.getOrCreateSession(id)
        // scanStoryMemory is called directly and suspends until it finishes, so the status can be
        // read at once.
        service.scanStoryMemory(session, id)
        assertTrue(session.storyMemoryUpdateStatus.value is StoryMemoryUpdateStatus.Updated)
        val event = GlobalContext.get().get<StoryEventDAO>().listByConversationId(id.toString(), "pending").single()
        assertEquals("1997-12-24T19:40", event.storyStartTime)
        // A second scan of the unchanged conversation stores nothing more and ends Skipped.
        service.scanStoryMemory(session, id)
        assertEquals(StoryMemoryUpdateStatus.Skipped, session.storyMemoryUpdateStatus.value)
    }

    @Test
    fun aStoppedScanEndsCanceled() = runBlocking {
        // A loopback socket on a free port that never answers keeps the scan's model request open
        // until the scan is canceled; use closes the socket at the end.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
            start(baseUrl = "http://127.0.0.1:${silent.localPort}/v1")
            saveStory()
            val session = service.getOrCreateSession(id)
            // The job is kept on the session so that cancelStoryMemoryScan can reach it.
            session.storyMemoryScanJob = service.launchWithConversationReference(id) { service.scanStoryMemory(session, id) }
            // Cancels only after Scanning is seen, so the cancel hits a scan that has already
            // started.
            withTimeout(20_000) { session.storyMemoryUpdateStatus.first { it is StoryMemoryUpdateStatus.Scanning } }
            service.cancelStoryMemoryScan(id)
            session.storyMemoryScanJob!!.join()
            assertEquals(StoryMemoryUpdateStatus.Canceled, session.storyMemoryUpdateStatus.value)
        }
    }

    @Test
    fun timelineMaintenanceTimesAnUntimedEventByTitle() = runBlocking {
        start(timelineJson)
        saveStory()
        storyEvents.upsertAll(listOf(event("灯塔下的旧信")))
        // Only events without a start time are sent, and the reply is matched to the event by its
        // title.
        service.maintainStoryTimeline(id, untimedEventsOnly = true)
        assertTrue(awaitMemoryJob() is StoryMemoryUpdateStatus.Updated)
        val event = storyEvents.listByConversationId(id.toString()).single()
        assertEquals("1997-12-24T19:40", event.storyStartTime)
        assertEquals("灯塔", event.locationLabel)
    }

    @Test
    fun aResetDeletesOnlyTheChosenMemory() = runBlocking {
        start()
        storyEvents.upsertAll(listOf(event("灯塔下的旧信")))
        val facts = GlobalContext.get().get<RelationshipFactRepository>()
        val fact = RelationshipFactEntity(
            id = "f1", conversationId = id.toString(), branchPath = "[]", subjectCardId = null, subjectName = "我",
            targetCardId = null, targetName = "林雨", relationType = "合作", summary = "一起查信", confidence = 0.8f,
            sourceEventId = null, sourceMessageId = null, status = "active", validFrom = 1, validTo = null, isCurrent = true, updatedAt = 1,
        )
        // One current relationship fact; the reset below must keep it, since its scope is EVENTS
        // only.
        facts.applyMergePlan(emptyList(), listOf(fact), 1)
        service.resetAndScanStoryMemory(id, setOf(StoryMemoryResetScope.EVENTS))
        // Waits for the rescan that follows the reset to end.
        awaitMemoryJob()
        assertTrue(storyEvents.listByConversationId(id.toString()).isEmpty())
        assertEquals(listOf("f1"), facts.listCurrentByConversationId(id.toString()).map { it.id })
    }

    @Test
    fun theModelCallsAStoryTool() = runBlocking {
        // The first reply makes the model call lookup_scene with no arguments; the second is the
        // text after the tool result.
        start("@tool lookup_scene {}", "好的")
        service.sendMessage(id, listOf(UIMessagePart.Text("我们现在在哪？")))
        withTimeout(20_000) { service.getGenerationJobStateFlow(id).first { it == null } }
        val reply = GlobalContext.get().get<ConversationRepository>().getConversationById(id)!!.currentMessages.last()
        // The reply's first part holds the tool call, whose output is scene text starting "===
        // 当前场景 ==="; the reply's own text is "好的".
        val tool = reply.parts[0] as UIMessagePart.Tool
        assertEquals("lookup_scene", tool.toolName)
        assertTrue((tool.output.single() as UIMessagePart.Text).text.startsWith("=== 当前场景 ==="))
        assertEquals("好的", reply.toText())
        // The first request must list lookup_scene among the tools offered.
        assertTrue(llm.requests.first()["tools"].toString().contains("lookup_scene"))
    }
}
