/*
 * Exercises the clarification agent that runs before and around story turns, with every assistant
 * set to INTERACTIVE_NOVEL story mode and the model's replies scripted in call order. A gate reply
 * that asks a question halts the turn after the user message; answering or skipping that question
 * resumes the turn, which then uses the seven replies in turn. The tests read the session's status
 * and agent-state flows and the in-memory conversation flow, not the repository. idle waits for
 * the generation job to clear after each send or answer.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.model.ClarificationEditDraft
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.StoryMode
import me.quanebex.rikkahub.data.model.toMessageNode
import me.quanebex.rikkahub.ui.pages.chat.ChatVM
import me.quanebex.rikkahub.ui.pages.chat.ChatVMActionLambda
import me.quanebex.rikkahub.useStandInModel
import me.quanebex.stubs.LlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

/**
 * The clarification agent of [ChatService] (light story turns) through the app's Koin graph
 * against the model stand-in: the gate's question, its answer or skip, the switch and the pacing,
 * and the edit drafts with their undo.
 */
@RunWith(RobolectricTestRunner::class)
class ClarificationAgentTest {
    private lateinit var llm: LlmStandIn
    private lateinit var service: ChatService
    private val id = Uuid.random()
    private val session get() = service.getOrCreateSession(id)

    /**
     * A gate reply with shouldAsk true and a Choice of two options; its title and the chosen label
     * make up the guidance and the record checked below.
     */
    private val question = """{"shouldAsk":true,"title":"从哪扇门进去？","answerType":"Choice","options":[{"label":"正门"},{"label":"后门"}]}"""

    /** The light turn after the gate: plan, review, reply, title, suggestions, cards, memory. */
    private val turn = listOf("""{"dramaticQuestion":"旅人从哪里进门"}""", """{"passed":true}""", "雨夜里，旅人推开酒馆的门。", "雨夜来客", "1. 打听消息", "{}", "{}")

    private fun start(replies: List<String>) = runBlocking {
        llm = LlmStandIn(replies = replies).start()
        useStandInModel(llm.baseUrl) { it.copy(assistants = it.assistants.map { a -> a.copy(storyMode = StoryMode.INTERACTIVE_NOVEL) }) }
        service = GlobalContext.get().get()
        service.addConversationReference(id)
    }

    @After
    fun tearDown() {
        service.removeConversationReference(id)
        llm.stop()
    }

    private suspend fun idle() = withTimeout(20_000) { service.getGenerationJobStateFlow(id).first { it == null } }

    /**
     * Waits for the job to end after the send; when the gate asks a question, the job ends with
     * only the user message shown.
     */
    private fun send() = runBlocking {
        service.sendMessage(id, listOf(UIMessagePart.Text("推开酒馆的门")))
        idle()
    }

    /**
     * Read from the in-memory conversation flow, so edits and undo show up without waiting for a
     * store.
     */
    private val texts get() = service.getConversationFlow(id).value.currentMessages.map { it.toText() }

    @Test
    fun aGateQuestionStopsTheTurnAndItsAnswerResumesItWithTheGuidance() = runBlocking {
        start(listOf(question) + turn)
        send()
        val ready = session.profileClarificationStatus.value as ProfileClarificationStatus.QuestionReady
        assertEquals(listOf("正门", "后门"), ready.question.options.map { it.label })
        // The gate used the question reply and the turn stopped, so only the user's message
        // exists.
        assertEquals(listOf("推开酒馆的门"), texts)
        service.answerClarificationQuestion(id, "后门")
        idle()
        assertEquals(listOf("推开酒馆的门", "雨夜里，旅人推开酒馆的门。"), texts)
        // Index 1 is the planner's prompt, the first one after the gate; the answer reaches it as
        // "title：label".
        assertTrue(llm.prompts.elementAt(1).contains("已确认澄清指引：从哪扇门进去？：后门"))
        assertEquals(listOf("问：从哪扇门进去？ 答：后门"), session.clarificationAgentState.value.recentRecords)
    }

    @Test
    fun aSkippedQuestionResumesTheTurnWithoutGuidance() = runBlocking {
        start(listOf(question) + turn)
        send()
        service.skipClarificationQuestion(id)
        idle()
        assertEquals("雨夜里，旅人推开酒馆的门。", texts.last())
        // Without an answer, no guidance line is added to the planner's prompt.
        assertFalse(llm.prompts.elementAt(1).contains("已确认澄清指引"))
        assertEquals(ProfileClarificationStatus.Idle, session.profileClarificationStatus.value)
    }

    @Test
    fun withTheAgentOffNoGateIsAskedAndCarefulPacingReachesThePlanner() = runBlocking {
        // No gate reply is scripted: with the agent off, the first call is the planner, whose
        // prompt must carry the pacing line.
        start(turn)
        service.setClarificationAgentEnabled(id, false)
        service.setClarificationPacing(id, "Dialogue", "", true)
        send()
        assertEquals("雨夜里，旅人推开酒馆的门。", texts.last())
        assertTrue(llm.prompts.first().contains("控制粒度：控制每个角色发言"))
        assertEquals("推进模式：谨慎推进（控制每个角色发言）", session.clarificationAgentState.value.recentRecords.last())
    }

    @Test
    fun oneOfTwoChangesIsAppliedThenUndoneAndADraftRejected() = runBlocking {
        // Two changes: one replaces a sentence inside the stored reply, the other replaces the
        // next options.
        val draft = """{"reason":"走后门","changes":[""" +
            """{"targetType":"AssistantMessage","targetId":"","oldValue":"雨夜里，旅人推开酒馆的门。","newValue":"雨夜里，旅人从后门溜进酒馆。"},""" +
            """{"targetType":"NextOptions","targetId":"","oldValue":"走进酒馆","newValue":"绕到后门"}]}"""
        start(listOf(draft))
        // The stored reply holds more text than the change's oldValue, so the edit must replace
        // only that part and keep "掌柜抬头。".
        val reply = UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text("雨夜里，旅人推开酒馆的门。掌柜抬头。")))
        // Saved directly with no generation, so the only scripted reply is the draft that the
        // instruction asks for.
        service.saveConversation(
            id,
            Conversation(id = id, assistantId = Uuid.random(), messageNodes = listOf(reply.toMessageNode()), chatSuggestions = listOf("走进酒馆")),
        )
        service.submitClarificationInstruction(id, "他走后门")
        val ready = withTimeout(20_000) {
            session.profileClarificationStatus.first { it is ProfileClarificationStatus.ModificationDraftReady }
        } as ProfileClarificationStatus.ModificationDraftReady
        // Keys are taken in the draft's change order, so message and options match the two changes
        // above.
        val (message, options) = ready.draft.changes.map { clarificationChangeKey(it) }
        // Approving the first change and declining the second applies one edit; the suggestions
        // keep "走进酒馆" and one undo entry is recorded.
        service.confirmClarificationModification(id, mapOf(message to true, options to false))
        withTimeout(20_000) { session.profileClarificationStatus.first { it == ProfileClarificationStatus.Completed("已应用 1 处修改。") } }
        assertEquals(listOf("雨夜里，旅人从后门溜进酒馆。掌柜抬头。"), texts)
        assertEquals(listOf("走进酒馆"), service.getConversationFlow(id).value.chatSuggestions)
        assertEquals(1, session.clarificationAgentState.value.undoCount)

        // Undo takes the top entry of the stack, restores the reply text and leaves the stack
        // empty.
        service.undoLastClarificationEdit(session.clarificationUndoStack.value.first(), session, id)
        assertEquals(listOf("雨夜里，旅人推开酒馆的门。掌柜抬头。"), texts)
        assertEquals(ProfileClarificationStatus.Completed("已撤销上次澄清修改。"), session.profileClarificationStatus.value)
        assertTrue(session.clarificationUndoStack.value.isEmpty())

        // A draft is set on the status by hand so that the view-model action below has one to act
        // on; the next two lines expect it to be recorded as rejected.
        session.profileClarificationStatus.value = ProfileClarificationStatus.ModificationDraftReady(ClarificationEditDraft(reason = "走后门"))
        ChatVMActionLambda(GlobalContext.get().get<ChatVM> { parametersOf(id.toString()) }, 6)()
        assertEquals("拒绝修改草案：走后门", session.clarificationAgentState.value.recentRecords.last())
        assertEquals(ProfileClarificationStatus.Completed("已拒绝澄清修改草案。"), session.profileClarificationStatus.value)
    }
}
