/*
 * Each test calls start with a scripted list of model replies: it starts an LlmStandIn, points the
 * app at its baseUrl through useStandInModel, and saves a titled two-message conversation under a
 * random id whose conversation reference tearDown releases. Tests then act through ChatService or
 * a ChatVM and wait, with 20-second timeouts, on the session's profileClarificationStatus or
 * chapterProgressStatus flows or on the chapter and intent repositories. llm.prompts records every
 * request, and the tests line up the nth scripted reply with the nth recorded prompt, so the order
 * of replies must match the order of requests.
 */
package me.quanebex.rikkahub.service

import androidx.compose.runtime.mutableStateOf
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.toMessageNode
import me.quanebex.rikkahub.ui.pages.chat.ChatPageLambda21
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
 * The profile interview and the chapters of [ChatService] through the app's Koin graph against the
 * model stand-in: the interview's rounds and its candidates written, rejected or cancelled (through
 * ChatVMActionLambda and ChatPageLambda21); a chapter goal set and cleared, checked after a reply,
 * a chapter ended with a summary, and a goal draft.
 */
@RunWith(RobolectricTestRunner::class)
class ChapterTest {
    private lateinit var llm: LlmStandIn
    /**
     * Both lateinit fields are set only by start, so every test must call start first and tearDown
     * depends on it having run.
     */
    private lateinit var service: ChatService
    private val id = Uuid.random()
    /**
     * A getter, so each access asks the service assigned in start for the session of this id.
     */
    private val session get() = service.getOrCreateSession(id)

    /** A conversation of one turn about the old letter, titled, so that a send asks no title. */
    private fun start(replies: List<String>) = runBlocking {
        llm = LlmStandIn(replies = replies).start()
        useStandInModel(llm.baseUrl)
        // The service is resolved after useStandInModel, so it is fetched once the model address
        // is in place.
        service = GlobalContext.get().get()
        service.addConversationReference(id)
        val user = UIMessage(role = MessageRole.USER, parts = listOf(UIMessagePart.Text("我和林雨在灯塔下发现了一封旧信。")))
        val reply = UIMessage(role = MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text("林雨展开泛黄的信纸。")))
        // The assistantId is read from current settings so the conversation uses the assistant the
        // app is set to.
        service.saveConversation(
            id,
            Conversation(id = id, assistantId = GlobalContext.get().get<SettingsStore>().settingsFlow.value.assistantId, title = "灯塔旧信", messageNodes = listOf(user.toMessageNode(), reply.toMessageNode())),
        )
    }

    @After
    fun tearDown() {
        service.removeConversationReference(id)
        llm.stop()
    }

    /**
     * Builds a new ChatVM each call, with the conversation id string as its parameter.
     */
    private fun vm() = GlobalContext.get().get<ChatVM> { parametersOf(id.toString()) }

    private suspend fun profileStatus(predicate: (ProfileClarificationStatus) -> Boolean) =
        withTimeout(20_000) { session.profileClarificationStatus.first(predicate) }

    private suspend fun chapterStatus(predicate: (ChapterProgressStatus) -> Boolean) =
        withTimeout(20_000) { session.chapterProgressStatus.first(predicate) }

    private suspend fun chapters() = service.bookChapterRepository.listByConversationId(id.toString())

    private suspend fun currentGoal() = service.chapterIntentRepository.observeCurrent(id.toString()).first()?.shortGoal

    @Test
    fun anInterviewAsksThenItsAnswerGivesCandidatesThatAreWritten() = runBlocking {
        start(
            listOf(
                """{"questions":["感情线多久确认关系？"]}""",
                """{"reflection":"慢热","readyToCommit":true,"candidatePreferences":[{"category":"节奏","preference":"感情线慢热"}],"candidateChapterIntent":{"shortGoal":"查明旧信的来历"}}""",
            ),
        )
        val vm = vm()
        // After ChatVMActionLambda(vm, 3) runs, the session is expected to become Interviewing
        // with the first reply's one question under id q1.
        ChatVMActionLambda(vm, 3)()
        val interviewing = profileStatus { it is ProfileClarificationStatus.Interviewing } as ProfileClarificationStatus.Interviewing
        assertEquals(listOf("q1" to "感情线多久确认关系？"), interviewing.questions.map { it.id to it.title })
        // The first prompt carries the saved assistant reply, so the interview request includes
        // the conversation.
        assertTrue(llm.prompts.first().contains("林雨展开泛黄的信纸。"))

        service.submitProfileInterviewAnswer(id, "十章以后")
        val ready = profileStatus { it is ProfileClarificationStatus.CandidateReady } as ProfileClarificationStatus.CandidateReady
        // The answer triggers the second request, whose prompt pairs the question with the given
        // answer.
        assertTrue(llm.prompts.last().contains("问：感情线多久确认关系？\n答：十章以后"))
        // Each candidate is shown as its category in brackets followed by the preference.
        assertEquals(listOf("[节奏] 感情线慢热"), ready.candidates)

        // With index 0 the test expects one preference written with type profile_interview, the
        // goal from candidateChapterIntent set as the current goal, and the session marked
        // committed.
        ChatPageLambda21(vm, mutableStateOf(true), 0)()
        profileStatus { it == ProfileClarificationStatus.Completed("已写入 1 条画像偏好。") }
        val preference = service.userPreferenceMemoryRepository.listActiveByConversationId(id.toString()).single()
        assertEquals(Triple("profile_interview", "节奏", "感情线慢热"), Triple(preference.preferenceType, preference.category, preference.preference))
        assertEquals("查明旧信的来历", currentGoal())
        assertEquals("committed", service.profileInterviewSessionRepository.getById(ready.sessionId)?.status)
    }

    @Test
    fun candidatesAreRejectedAndAnInterviewCancelled() = runBlocking {
        // The first reply is already readyToCommit, so CandidateReady comes without a question
        // round; the second reply serves the later interview.
        start(listOf("""{"readyToCommit":true,"candidatePreferences":[{"category":"节奏","preference":"感情线慢热"}]}""", """{"questions":["喜欢什么结局？"]}"""))
        val vm = vm()
        ChatVMActionLambda(vm, 3)()
        val ready = profileStatus { it is ProfileClarificationStatus.CandidateReady } as ProfileClarificationStatus.CandidateReady
        // With index 1 the candidates are rejected: status Completed, session rejected, no active
        // preferences stored.
        ChatPageLambda21(vm, mutableStateOf(true), 1)()
        profileStatus { it == ProfileClarificationStatus.Completed("已放弃画像候选。") }
        assertEquals("rejected", service.profileInterviewSessionRepository.getById(ready.sessionId)?.status)
        assertTrue(service.userPreferenceMemoryRepository.listActiveByConversationId(id.toString()).isEmpty())

        ChatVMActionLambda(vm, 3)()
        val interviewing = profileStatus { it is ProfileClarificationStatus.Interviewing } as ProfileClarificationStatus.Interviewing
        // With index 2 during Interviewing the status returns to Idle and that session is marked
        // cancelled.
        ChatPageLambda21(vm, mutableStateOf(true), 2)()
        profileStatus { it == ProfileClarificationStatus.Idle }
        assertEquals("cancelled", service.profileInterviewSessionRepository.getById(interviewing.sessionId)?.status)
    }

    @Test
    fun aGoalMakesTheFirstChapterAndTheIntentsGoalAndAnEmptyOneClearsBoth() = runBlocking {
        // No replies are scripted, since setting and clearing a goal is checked without any model
        // answer.
        start(emptyList())
        // DraftReady is set by hand so the next wait shows setCurrentChapterGoal returning the
        // status to Idle.
        session.chapterProgressStatus.value = ChapterProgressStatus.DraftReady("查明旧信的来历")
        service.setCurrentChapterGoal(id, "查明旧信的来历")
        chapterStatus { it == ChapterProgressStatus.Idle }
        withTimeout(20_000) { service.chapterIntentRepository.observeCurrent(id.toString()).first { it?.shortGoal == "查明旧信的来历" } }
        // The first goal creates chapter 1, active, with that goal, starting at the conversation's
        // first current message.
        val chapter = chapters().single()
        assertEquals(listOf(1, "active", "查明旧信的来历"), listOf(chapter.chapterIndex, chapter.status, chapter.goal))
        assertEquals(service.getConversationFlow(id).value.currentMessages.first().id.toString(), chapter.startMessageId)

        // ChatVMActionLambda with 19 is expected to empty both the current intent's goal and the
        // chapter's goal.
        ChatVMActionLambda(vm(), 19)()
        withTimeout(20_000) { service.chapterIntentRepository.observeCurrent(id.toString()).first { it?.shortGoal == "" } }
        assertEquals(listOf(""), chapters().map { it.goal })
    }

    @Test
    fun aReachedGoalIsTheLastRequestAfterAReplyAndAWeakGoalSendsNone() = runBlocking {
        // Seven replies in request order: the first send gets a story reply, two requests answered
        // with {} and then the goal check answering achieved; the second send gets a story reply
        // and two {} answers, leaving no reply for a goal check.
        start(listOf("林雨认出了落款。", "{}", "{}", """{"achieved":true,"reason":"来历已查明"}""", "守塔人的女儿出现了。", "{}", "{}"))
        service.setCurrentChapterGoal(id, "查明旧信的来历")
        withTimeout(20_000) { service.chapterIntentRepository.observeCurrent(id.toString()).first { it != null } }
        service.sendMessage(id, listOf(UIMessagePart.Text("信是守塔人写的。")))
        assertEquals(ChapterProgressStatus.GoalReached("来历已查明"), chapterStatus { it is ChapterProgressStatus.GoalReached })
        // Index 3 is the fourth request, the goal check after the reply and the two {} requests;
        // it must name the goal and include the user's new message.
        val check = llm.prompts.elementAt(3)
        assertTrue(check.contains("本章目标：查明旧信的来历") && check.contains("信是守塔人写的。"))

        // This short goal is expected to be too weak for a goal check after the next reply.
        service.setCurrentChapterGoal(id, "剧情")
        chapterStatus { it == ChapterProgressStatus.Idle }
        service.sendMessage(id, listOf(UIMessagePart.Text("她说起父亲。")))
        // Waits for seven prompts, then 1.5 seconds more so a late eighth request would be
        // recorded before the count is checked.
        withTimeout(20_000) { while (llm.prompts.size < 7) delay(100) }
        delay(1500)
        assertEquals(7, llm.prompts.size)
        // The last prompt lacks the chapter-goal label, so no goal check was sent.
        assertFalse(llm.prompts.last().contains("本章目标"))
    }

    @Test
    fun anEndedChapterIsSummedUpWithTheFeedbackElseFallsBackOnAnEcho() = runBlocking {
        start(listOf("""{"title":"灯塔旧信","summary":"旧信出自守塔人。"}"""))
        service.setCurrentChapterGoal(id, "查明旧信的来历")
        withTimeout(20_000) { service.chapterIntentRepository.observeCurrent(id.toString()).first { it != null } }
        // With feedback, the summary request carries it and the parsed title and summary complete
        // chapter 1.
        service.endCurrentChapter(id, "节奏很好")
        assertEquals(ChapterProgressStatus.Completed(1, "灯塔旧信", "旧信出自守塔人。"), chapterStatus { it is ChapterProgressStatus.Completed })
        assertTrue(llm.prompts.last().contains("用户反馈：节奏很好"))
        val chapter = chapters().single()
        assertEquals(listOf("灯塔旧信", "completed"), listOf(chapter.title, chapter.status))
        // The ended chapter stops at the last current message, and the current goal is emptied
        // afterwards.
        assertEquals(service.getConversationFlow(id).value.currentMessages.last().id.toString(), chapter.endMessageId)
        assertEquals("", currentGoal())

        // The stand-in's replies are used up: it echoes the prompt, which does not parse.
        session.chapterProgressStatus.value = ChapterProgressStatus.Idle
        // Reset to Idle so the next Completed comes from this call; with no parseable summary
        // chapter 2 still completes, titled by its number.
        service.endCurrentChapter(session, id)
        val echoed = chapterStatus { it is ChapterProgressStatus.Completed } as ChapterProgressStatus.Completed
        assertEquals(2 to "第2章", echoed.chapterIndex to echoed.title)
    }

    @Test
    fun aChapterMadeRightAfterTheLastEndedStartsAtItsFirstMessage() = runBlocking {
        start(listOf("""{"title":"灯塔旧信","summary":"旧信出自守塔人。"}""", "守塔人的女儿出现了。"))
        // Ending at once consumes the summary reply, so the goal set next makes chapter 2 right
        // after chapter 1's end.
        service.endCurrentChapter(session, id)
        service.setCurrentChapterGoal(id, "寻找守塔人的女儿")
        withTimeout(20_000) { service.chapterIntentRepository.observeCurrent(id.toString()).first { it?.shortGoal == "寻找守塔人的女儿" } }
        service.sendMessage(id, listOf(UIMessagePart.Text("她说起父亲。")))
        // A null job state means generation has finished, so the reply is saved before the chapter
        // is ended.
        withTimeout(20_000) { service.getGenerationJobStateFlow(id).first { it == null } }

        // The stand-in's replies are used up: the summary request's echo does not parse.
        service.endCurrentChapter(session, id)
        // The fallback summary joins the chapter's messages with newlines: the user message and
        // the scripted reply, so chapter 2 starts at the first message after chapter 1 and
        // includes none before it.
        val second = chapters().single { it.chapterIndex == 2 }
        assertEquals(listOf("第2章", "她说起父亲。\n守塔人的女儿出现了。"), listOf(second.title, second.summary))
    }

    @Test
    fun aGoalDraftIsReady() = runBlocking {
        start(listOf("""{"shortGoal":"寻找守塔人的女儿"}"""))
        // The status is read right after the call without waiting on the flow, so DraftReady must
        // be set before generateCurrentChapterDraft returns.
        service.generateCurrentChapterDraft(id)
        assertEquals(ChapterProgressStatus.DraftReady("寻找守塔人的女儿"), session.chapterProgressStatus.value)
    }
}
