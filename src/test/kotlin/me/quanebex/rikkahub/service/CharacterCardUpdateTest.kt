/*
 * Drives ChatService end to end for the character-card jobs that follow a reply, and for the card
 * review, the one-card refresh, the full scan and the dynamic lorebook edits. Each test starts an
 * LlmStandIn server with scripted replies that are served in request order, so each reply list
 * must follow the order of the model calls that the case sets off. start binds the session for the
 * per-instance id before any conversation is saved, and tearDown releases it. send, awaitStored
 * and awaitCardUpdate wait on the session's flows or poll the repository under a 20-second limit,
 * because the card and prompt stores land after the triggering call has returned.
 */
package me.quanebex.rikkahub.service

import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessagePart
import me.quanebex.rikkahub.data.datastore.DEFAULT_ASSISTANT_ID
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.data.model.MessageNode
import me.quanebex.rikkahub.data.model.PromptInjection
import me.quanebex.rikkahub.data.repository.ConversationRepository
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
 * The character-card and dynamic-text jobs of [ChatService] after a reply, on review, refresh and
 * scan, through the app's Koin graph against the model stand-in (its replies served in order).
 */
@RunWith(RobolectricTestRunner::class)
class CharacterCardUpdateTest {
    private lateinit var llm: LlmStandIn
    /**
     * Resolved from the global Koin context on every access instead of being held in a field.
     */
    private val service: ChatService get() = GlobalContext.get().get()
    private val repository: ConversationRepository get() = GlobalContext.get().get()
    /**
     * A fresh random id for each test instance, so each test writes its own conversation.
     */
    private val id = Uuid.random()
    /**
     * A shared card whose outfit "灰色斗篷" is the old text that the conflict and refresh tests edit.
     */
    private val erin = CharacterCard(name = "艾琳", outfitContent = "灰色斗篷")

    /** Starts the stand-in with [replies], points the chat model at it, and stores [conversation]. */
    private fun start(conversation: Conversation?, vararg replies: String, settings: (Settings) -> Settings = { it }) = runBlocking {
        llm = LlmStandIn(replies = replies.toList()).start()
        useStandInModel(llm.baseUrl, settings)
        // Joining loadJob lets the session finish its initial load before the conversation below
        // is saved.
        service.addConversationReference(id)
        service.getOrCreateSession(id).loadJob?.join()
        conversation?.let { service.saveConversation(id, it) }
    }

    @After
    fun tearDown() {
        // Releases the reference taken in start and shuts down the server, so the next test starts
        // a new one.
        service.removeConversationReference(id)
        llm.stop()
    }

    /**
     * Each text becomes its own node, with even indexes as user and odd indexes as assistant, so
     * three texts give user, assistant, user.
     */
    private fun conversation(vararg cards: CharacterCard, texts: List<String> = emptyList()) = Conversation(
        id = id,
        assistantId = DEFAULT_ASSISTANT_ID,
        title = "酒馆",
        characterCards = cards.toList(),
        messageNodes = texts.mapIndexed { i, text ->
            MessageNode(messages = listOf(UIMessage(role = if (i % 2 == 0) MessageRole.USER else MessageRole.ASSISTANT, parts = listOf(UIMessagePart.Text(text)))))
        },
    )

    private suspend fun send(text: String): Conversation {
        service.sendMessage(id, listOf(UIMessagePart.Text(text)))
        // The generation job state turns null once the reply job ends; only then is the stored
        // conversation read.
        return withTimeout(20_000) {
            service.getGenerationJobStateFlow(id).first { it == null }
            repository.getConversationById(id)!!
        }
    }

    /**
     * Polls every 50 ms because card and prompt stores finish after generation has ended.
     */
    private suspend fun awaitStored(check: (Conversation) -> Boolean): Conversation = withTimeout(20_000) {
        var stored = repository.getConversationById(id)
        while (stored == null || !check(stored)) {
            delay(50)
            stored = repository.getConversationById(id)
        }
        stored
    }

    private suspend fun awaitCardUpdate(): CharacterCardUpdateStatus = withTimeout(20_000) {
        // Skips Idle and Updating and returns the first finished outcome, such as Updated or
        // Failed.
        service.getOrCreateSession(id).characterCardUpdateStatus.first { it != CharacterCardUpdateStatus.Idle && it != CharacterCardUpdateStatus.Updating }
    }

    @Test
    fun aReplyAddsANewCharacterCard() = runBlocking {
        // Replies in order: the chat reply, the title, then the card job's JSON with one new
        // character.
        start(
            null,
            "艾琳举起酒杯。",
            "酒馆重逢",
            """{"updates": [], "newCharacters": [{"name": "艾琳", "outfitContent": "灰色斗篷"}]}""",
        )
        val card = send("酒馆里，艾琳向我举杯").characterCards.single()
        assertEquals("艾琳" to "灰色斗篷", card.name to card.outfitContent)
        // The session status must be Updated and must name the new card by the id it was stored
        // with.
        val status = service.getOrCreateSession(id).characterCardUpdateStatus.value as CharacterCardUpdateStatus.Updated
        assertEquals(listOf(card.id), status.newCards.map { it.id })
    }

    @Test
    fun aConflictAndANewKeywordWaitForReviewThenTheDecisionsAreStored() = runBlocking {
        // The update names the card by "艾琳", not by its id. Because "灰色斗篷" and "红色长裙" share
        // little, the outfit change is held for review and the stored outfit stays unchanged after
        // the reply.
        start(
            conversation(erin),
            "艾琳换上红色长裙。",
            """{"edits": []}""",
            """{"updates": [{"id": "艾琳", "target": "outfitContent", "search": "灰色斗篷", "replace": "红色长裙", "newKeywords": ["小艾"]}]}""",
        )
        assertEquals("灰色斗篷", send("艾琳换上红裙，大家叫她小艾").characterCards.single().outfitContent)
        val review = service.getOrCreateSession(id).characterCardReviewStatus
        val draft = (review.value as CharacterCardReviewStatus.Pending).draft
        assertEquals(listOf("小艾"), draft.getPendingKeywords().map { it.term })
        assertEquals(listOf("红色长裙"), draft.getPendingConflicts().map { it.newValue })

        // Accepting only the keyword keeps the review Pending, because the field conflict is still
        // open.
        service.applyCharacterCardReview(id, ReviewAction.Accept, draft.keywordCandidates.single().id)
        assertTrue(review.value is CharacterCardReviewStatus.Pending)
        service.applyCharacterCardFieldReview(id, ReviewAction.Accept, draft.fieldConflicts.single().id)
        // Once the conflict is accepted, the new outfit and the keyword are written together.
        val card = awaitStored { it.characterCards.single().outfitContent == "红色长裙" }.characterCards.single()
        assertEquals(listOf("艾琳", "小艾"), card.keywords)
        assertEquals(CharacterCardReviewStatus.Idle, withTimeout(5_000) { review.first { it == CharacterCardReviewStatus.Idle } })
    }

    @Test
    fun refreshChangesTheFieldsOfOneCardOnly() = runBlocking {
        val bran = CharacterCard(name = "布兰")
        // The reply holds four changes, yet only erin's mental field is asked for, so her outfit
        // edit, bran's edit and the new character must all be dropped.
        start(
            conversation(erin, bran),
            """{"updates": [
                {"id": "${erin.id}", "target": "mentalContent", "search": "", "replace": "放下戒心"},
                {"id": "${erin.id}", "target": "outfitContent", "search": "灰色斗篷", "replace": "皮甲"},
                {"id": "布兰", "target": "mentalContent", "search": "", "replace": "愤怒"}],
               "newCharacters": [{"name": "新人"}]}""",
        )
        service.refreshCharacterCard(id, erin.id, setOf(CharacterCardField.Mental))
        assertTrue(awaitCardUpdate() is CharacterCardUpdateStatus.Updated)
        val cards = awaitStored { it.characterCards.first().mentalContent.isNotEmpty() }.characterCards
        // An empty search with a replace fills the empty field; bran stays equal to his input.
        assertEquals(listOf(erin.copy(mentalContent = "放下戒心"), bran), cards)
    }

    @Test
    fun aSecondEditOfAFieldSearchesTheTextTheFirstGave() = runBlocking {
        // The second edit searches text that only the first edit wrote, so the edits apply in
        // order on the running text.
        start(
            conversation(erin),
            """{"updates": [
                {"id": "${erin.id}", "target": "mentalContent", "search": "", "replace": "紧张。想回家。"},
                {"id": "${erin.id}", "target": "mentalContent", "search": "想回家。", "replace": "想留下。"}]}""",
        )
        service.refreshCharacterCard(id, erin.id, setOf(CharacterCardField.Mental))
        assertTrue(awaitCardUpdate() is CharacterCardUpdateStatus.Updated)
        // Worked example: "紧张。想回家。" becomes "紧张。想留下。", which is stored as "紧张；想留下", with the inner
        // full stop turned into "；" and the last one dropped.
        assertEquals("紧张；想留下", awaitStored { it.characterCards.single().mentalContent.isNotEmpty() }.characterCards.single().mentalContent)
    }

    @Test
    fun scanAllSendsEveryMessageAndAnEchoStoresNothing() = runBlocking {
        val texts = listOf("第一幕：艾琳入场", "艾琳点头", "第二幕：布兰到来", "布兰坐下")
        // No replies are scripted, so the model echoes the prompt back; the test expects the scan
        // to end Failed with the cards unchanged.
        start(conversation(erin, texts = texts))
        service.scanAllCharacters(id)
        assertEquals(CharacterCardUpdateStatus.Failed, awaitCardUpdate())
        val prompt = llm.prompts.single()
        // The single scan prompt must carry all four message texts.
        assertTrue(prompt, texts.all { it in prompt })
        assertEquals(listOf(erin), repository.getConversationById(id)!!.characterCards)
    }

    @Test
    fun aDynamicEntryIsEditedAndRolledBack() = runBlocking {
        val entry = PromptInjection.RegexInjection(name = "钥匙", content = "钥匙在桌上。", keywords = listOf("钥匙"), dynamic = true)
        val lorebook = Lorebook(name = "酒馆", entries = listOf(entry))
        start(
            conversation().copy(characterCardsEnabled = false),
            "艾琳拿起了钥匙。",
            """{"edits": [{"id": "${entry.id}", "search": "桌上", "replace": "艾琳手里"}]}""",
        ) { settings -> settings.copy(lorebooks = listOf(lorebook), assistants = settings.assistants.map { it.copy(lorebookIds = setOf(lorebook.id)) }) }
        // Worked example: replacing "桌上" with "艾琳手里" turns "钥匙在桌上。" into "钥匙在艾琳手里。", kept in
        // dynamicPromptStates under the entry id as a string.
        assertEquals(mapOf(entry.id.toString() to "钥匙在艾琳手里。"), send("钥匙在哪").dynamicPromptStates)
        val status = service.getOrCreateSession(id).dynamicPromptUpdateStatus
        assertEquals(listOf("钥匙在桌上。" to "钥匙在艾琳手里。"), (status.value as DynamicPromptUpdateStatus.Updated).edits.map { it.before to it.after })

        // Rollback must empty the stored states and return the status to Idle.
        service.rollbackDynamicPromptUpdate(id)
        assertTrue(awaitStored { it.dynamicPromptStates.isEmpty() }.dynamicPromptStates.isEmpty())
        assertEquals(DynamicPromptUpdateStatus.Idle, withTimeout(5_000) { status.first { it == DynamicPromptUpdateStatus.Idle } })
    }
}
