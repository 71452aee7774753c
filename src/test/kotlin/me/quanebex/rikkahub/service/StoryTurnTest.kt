package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.data.model.PromptInjection
import me.quanebex.rikkahub.data.model.StoryAgentDepth
import me.quanebex.rikkahub.data.model.StoryMode
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The story turns of [ChatService] by story depth, and the preference analysis after them, through
 * the app's Koin graph against the model stand-in's replies.
 */
@RunWith(RobolectricTestRunner::class)
class StoryTurnTest {
    /**
     * Set by start and stopped in tearDown, so every test must call start before anything else.
     */
    private lateinit var llm: LlmStandIn
    private lateinit var service: ChatService
    /**
     * JUnit builds a new instance for each test, so each test works on its own conversation id.
     */
    private val id = Uuid.random()
    /**
     * Resolved from the Koin graph on every read rather than captured once.
     */
    private val preferences get() = GlobalContext.get().get<UserPreferenceMemoryRepository>()

    /**
     * One planner reply. Its dramaticQuestion is what the writer prompt and the Completed status
     * are checked against.
     */
    private val plan = """{"dramaticQuestion":"旅人能否在雨夜找到落脚处","endingBeat":"掌柜开口"}"""
    /**
     * Medium and heavy depths ask for five plans before the judge picks one, so five copies are
     * queued.
     */
    private val fivePlans = List(5) { plan }

    /** The clarification gate's reply before each story turn: no question. */
    private val gate = """{"shouldAsk":false}"""

    /** The requests after the reply: title, suggestions, cards, memory, preferences. */
    private val afterReply = listOf("雨夜来客", "1. 向掌柜打听镇上的消息\n2. 在壁炉边烘干湿透的斗篷\n3. 冒雨离开去寻找下一家旅店", "{}", "{}")

    /** Starts the stand-in with [replies] and makes the assistant tell stories at [depth], with [change] to the settings. */
    private fun start(depth: StoryAgentDepth, replies: List<String>, change: (Settings) -> Settings = { it }) = runBlocking {
        // Started before the settings change, because the settings need its baseUrl.
        llm = LlmStandIn(replies = replies).start()
        // Story mode and depth are set on every assistant first, and change is applied on top. A
        // test's change therefore keeps both, as long as it copies the assistants.
        useStandInModel(llm.baseUrl) { change(it.copy(assistants = it.assistants.map { a -> a.copy(storyMode = StoryMode.INTERACTIVE_NOVEL, storyAgentDepth = depth) })) }
        service = GlobalContext.get().get()
        // Paired with removeConversationReference in tearDown.
        service.addConversationReference(id)
    }

    @After
    fun tearDown() {
        // Assumes start ran, because service is lateinit.
        service.removeConversationReference(id)
        llm.stop()
    }

    /** Sends the story input and waits for the turn to end; the stored conversation. */
    private fun send(text: String = "推开酒馆的门"): Conversation = runBlocking {
        // Sending only starts the turn. The wait on the next line is what lets the assertions see
        // its end.
        service.sendMessage(id, listOf(UIMessagePart.Text(text)))
        // Waits up to 20 s for the job state flow to emit null, which is taken as the turn being
        // over.
        withTimeout(20_000) { service.getGenerationJobStateFlow(id).first { it == null } }
        // The !! fails the test if the conversation was never stored.
        GlobalContext.get().get<ConversationRepository>().getConversationById(id)!!
    }

    /**
     * A getter, so each read sees the session's current status.
     */
    private val status get() = service.getOrCreateSession(id).storyGenerationStatus.value

    @Test
    fun aLightTurnWritesTheReviewedPlan() {
        // At light depth the requests run gate (0), plan (1), review (2) and writer (3), followed
        // by the after-reply requests.
        start(StoryAgentDepth.LIGHT, listOf(gate, plan, """{"passed":true}""", "雨夜里，旅人推开酒馆的门。") + afterReply)
        val conversation = send()
        assertEquals("雨夜里，旅人推开酒馆的门。", conversation.currentMessages.last().toText())
        assertEquals("旅人能否在雨夜找到落脚处", (status as StoryGenerationStatus.Completed).plannerOutput.dramaticQuestion)
        // The writer request (index 3) must carry the reviewed plan's dramatic question.
        assertTrue(llm.requests.elementAt(3).toString().contains("本轮核心戏剧问题：旅人能否在雨夜找到落脚处"))
        // The numbered suggestion reply is split into its lines without the numbers. Index 1 is
        // the second line.
        assertEquals("在壁炉边烘干湿透的斗篷", conversation.chatSuggestions[1])
    }

    @Test
    fun thePlannerReadsTheSceneTheActiveCardTheMatchedEntryAndTheEvents() = runBlocking {
        val book = Lorebook(
            name = "灯塔镇",
            entries = listOf(
                PromptInjection.RegexInjection(name = "酒馆", keywords = listOf("酒馆"), content = "酒馆名叫铁锚。"),
                PromptInjection.RegexInjection(name = "码头", keywords = listOf("码头"), content = "码头在镇子南端。"),
            ),
        )
        // The change adds the lorebook and allows conversation prompt injection, while keeping the
        // story settings from start.
        start(StoryAgentDepth.LIGHT, listOf(gate, plan, """{"passed":true}""", "老周点了点头。") + afterReply) {
            it.copy(lorebooks = listOf(book), assistants = it.assistants.map { a -> a.copy(allowConversationPromptInjection = true) })
        }
        val card = CharacterCard(name = "老周", description = "独眼的酒馆掌柜")
        // Links the book and an active card to the conversation before the turn reads it.
        service.saveConversation(id, service.getConversationFlow(id).value.copy(lorebookIds = setOf(book.id), characterCards = listOf(card)))
        // An active scene whose time and place fields the planner prompt must show.
        GlobalContext.get().get<SceneStateRepository>().replace(
            SceneStateEntity("s1", id.toString(), "[]", null, "active", "雨夜", "铁锚酒馆", "", "[]", "", 1),
        )
        // An active event whose title and summary the planner prompt must show.
        GlobalContext.get().get<StoryEventRepository>().upsertAll(listOf(StoryEventEntity(
            id = "e1", conversationId = id.toString(), branchPath = "[]", messageNodeId = null,
            sourceMessageId = null, status = "active", title = "旅人丢了钱袋", summary = "钱袋在路上被偷走", charactersInvolved = "[]",
            locationLabel = "", importance = 3, eventType = "信息", embeddingBlob = null, embeddingJson = null,
            embeddingModelId = null, embeddingDimension = null, createdAt = 1, updatedAt = 1, storyStartTime = "",
        )))
        // The input contains the keyword of the first entry only, so just that entry should match.
        send("和老周一起推开酒馆的门")
        // Index 1 is the planning request, after the gate.
        val planner = llm.requests.elementAt(1).toString()
        listOf("时间：雨夜", "地点：铁锚酒馆", "- 老周：独眼的酒馆掌柜", "来源 灯塔镇 / 酒馆：酒馆名叫铁锚。", "旅人丢了钱袋：钱袋在路上被偷走")
            .forEach { assertTrue(it, it in planner) }
        // The entry whose keyword is not in the input stays out of the prompt.
        assertFalse(planner, "码头在镇子南端。" in planner)
    }

    @Test
    fun aFailedReviewPlansOnceMoreWithItsReason() {
        // This plan lacks endingBeat but must still be accepted as the turn's plan.
        val second = """{"dramaticQuestion":"掌柜会不会收留旅人"}"""
        // Order is gate, plan, failed review, second plan, writer. The second planning request is
        // therefore index 3.
        start(StoryAgentDepth.LIGHT, listOf(gate, plan, """{"passed":false,"reason":"没有写到掌柜"}""", second, "掌柜抬起头。") + afterReply)
        val conversation = send()
        assertEquals("掌柜抬起头。", conversation.currentMessages.last().toText())
        assertEquals("掌柜会不会收留旅人", (status as StoryGenerationStatus.Completed).plannerOutput.dramaticQuestion)
        // The replanning prompt must quote the reviewer's reason.
        assertTrue(llm.prompts.elementAt(3).contains("上一版规划未通过审查：没有写到掌柜"))
    }

    @Test
    fun aPlanThatDoesNotParseFailsThePlanning() {
        // No replies are scripted, so the turn should stop at planning.
        start(StoryAgentDepth.LIGHT, emptyList())
        val conversation = send()
        // The expected failure records the Planning stage with a null second field.
        assertEquals(StoryGenerationStatus.Failed(StoryGenerationStage.Planning, null), status)
        // Only the user's input is stored, with no assistant message added.
        assertEquals(listOf("推开酒馆的门"), conversation.currentMessages.map { it.toText() })
        // The failure must also surface in the service's error list.
        assertTrue(service._errors.value.any { it.error.message.orEmpty().contains("剧情规划失败") })
    }

    @Test
    fun aMediumTurnWritesTheJudgedPlan() {
        // Medium depth: gate (0), five plans (1 to 5), judge (6), writer (7), then the after-reply
        // requests.
        start(StoryAgentDepth.MEDIUM, listOf(gate) + fivePlans + """{"selected":2}""" + "掌柜放下酒杯。" + afterReply)
        assertEquals("掌柜放下酒杯。", send().currentMessages.last().toText())
        assertTrue(status is StoryGenerationStatus.Completed)
        // The judge prompt (index 6) must list all five plans, up to the fifth.
        assertTrue(llm.prompts.elementAt(6).contains("=== 方案 5 ==="))
    }

    @Test
    fun aHeavyTurnRepliesWithTheWorkshopsRevision() {
        // Heavy depth adds a workshop after the writer. The draft (7) gets a failing critique (8),
        // the revision (9) gets a passing critique (10), and the revision becomes the reply.
        start(
            StoryAgentDepth.HEAVY,
            listOf(gate) + fivePlans + """{"selected":2}""" + "旅人推门。" +
                """{"pass":false,"problems":["节奏太快"],"revisionInstruction":"写出雨声"}""" + "雨声未歇，旅人推开门。" + """{"pass":true}""" + afterReply,
        )
        assertEquals("雨声未歇，旅人推开门。", send().currentMessages.last().toText())
        assertTrue(status is StoryGenerationStatus.Completed)
        // The revision request (index 9) carries the critique's revisionInstruction.
        assertTrue(llm.requests.elementAt(9).toString().contains("写出雨声"))
    }

    @Test
    fun thePreferenceAnalysisStoresACandidateLast() = runBlocking {
        // Queued after the after-reply replies, so it answers the preference analysis, which is
        // the last request.
        val found = """{"preferences":[{"summary":"男性角色偏好戴帽子","evidence":"掌柜戴着毡帽；旅人压低帽檐","scope":"male_characters"}]}"""
        start(StoryAgentDepth.LIGHT, listOf(gate, plan, """{"passed":true}""", "雨夜里，旅人推开酒馆的门。") + afterReply + found)
        send()
        // The analysis finishes after send returns, so this polls every 50 ms for up to 20 s.
        // single then requires exactly one stored row.
        val stored = withTimeout(20_000) {
            while (preferences.listByConversationId(id.toString()).isEmpty()) delay(50)
            preferences.listByConversationId(id.toString()).single()
        }
        // The scope male_characters must come back as the clothing_pattern category with this
        // applicability text, and as a candidate.
        assertEquals(listOf("clothing_pattern", "candidate", "男性角色偏好戴帽子", "掌柜戴着毡帽；旅人压低帽檐", "适用于所有男性角色的穿着场景"),
            listOf(stored.category, stored.status, stored.summary, stored.evidence, stored.applicability))
        // The analysis request must be the last one made.
        assertTrue(llm.prompts.last().contains("角色穿着偏好分析"))
    }

    @Test
    fun theAnalysisSkipsADuplicateAndDeactivatesADeprecatedPreference() = runBlocking {
        // No turn is run here; start only builds the graph and the service the agent needs.
        start(StoryAgentDepth.LIGHT, emptyList())
        val conversation = Conversation(id = id, assistantId = Uuid.random())
        val hats = UserPreferenceMemoryEntity(id = "hats", conversationId = id.toString(), summary = "男性角色偏好戴帽子", createdAt = 1)
        val barefoot = UserPreferenceMemoryEntity(id = "barefoot", conversationId = id.toString(), summary = "角色经常赤足", createdAt = 1)
        // Two active preferences stored before the analysis is applied.
        preferences.upsertAll(listOf(hats, barefoot))
        // One analyzed preference repeats an existing summary word for word, and one deprecated
        // summary names the other.
        val result = PreferenceAnalysisResult(
            preferences = listOf(AnalyzedPreference(summary = "男性角色偏好戴帽子", evidence = "掌柜戴着毡帽")),
            deprecated = listOf("角色经常赤足"),
        )
        // Zero is expected, because the only analyzed preference duplicates a stored summary.
        assertEquals(0, GlobalContext.get().get<PreferenceAnalysisAgent>().applyPreferenceAnalysis(conversation, result))
        val stored = preferences.listByConversationId(id.toString()).associateBy { it.id }
        // No row is added or removed.
        assertEquals(setOf("hats", "barefoot"), stored.keys)
        // The duplicate stays active, while the deprecated one is kept but turned inactive.
        assertEquals(listOf(true, false), listOf(stored.getValue("hats").isActive, stored.getValue("barefoot").isActive))
    }
}
