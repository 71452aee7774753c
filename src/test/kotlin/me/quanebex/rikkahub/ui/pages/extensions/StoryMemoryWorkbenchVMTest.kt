/*
 * Drives each edit of the story memory workbench's view model against the app's repositories and
 * ChatService. It then checks the view model's state, the stored conversation and the
 * conversation's live session. The conversation is inserted when the test instance is built, and
 * helpers seed pending events and read the stored and session copies. The view model's work runs
 * on the main looper, so await idles that looper and polls a condition until it gives a value.
 * Most tests wait for the state to show one edit before the next call or the final checks.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import android.os.Looper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.data.model.Conversation
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.service.ChatService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.uuid.Uuid

/**
 * The workbench's edits through its view model from the app's Koin graph: reviews, event times,
 * story clock and epoch, preferences and character cards reach the stored memory and the
 * conversation's live session (which the chat saves whole on its next send).
 */
@RunWith(RobolectricTestRunner::class)
class StoryMemoryWorkbenchVMTest {
    /**
     * Declared first, so it runs before the Koin lookups and the insert below.
     */
    init {
        // the database of this test's app, not one a test before it opened in this process
        AppDatabase.closeInstance()
    }

    private val koin = GlobalContext.get()
    private val vm = koin.get<StoryMemoryWorkbenchVM>()
    private val chatService = koin.get<ChatService>()
    /**
     * A fresh conversation with a random assistant id; id is its string form, the key the view
     * model and the story repositories take.
     */
    private val conversation = Conversation(assistantId = Uuid.random(), title = "雨夜客栈")
    private val id = conversation.id.toString()

    /**
     * Runs after the fields above, so the conversation is stored before any test calls the view
     * model.
     */
    init {
        runBlocking { koin.get<ConversationRepository>().insertConversation(conversation) }
    }

    /** Runs the main looper (the view model's coroutines) until [value] gives non-null. */
    private fun <T : Any> await(value: () -> T?): T {
        // Five seconds from the first call is the deadline for the whole wait.
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            // Idling runs everything queued on the main looper, including the view model's
            // coroutines, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // The check comes after the read, so a value that is ready at the deadline is still
            // returned; past five seconds the test fails with the state in the message.
            check(System.currentTimeMillis() < end) { "timed out; state: ${vm.state.value}" }
            Thread.sleep(10)
        }
    }

    /**
     * Reads the database copy; !! fails if the conversation is not found.
     */
    private fun stored(): Conversation = runBlocking { koin.get<ConversationRepository>().getConversationById(conversation.id)!! }

    /**
     * The session is created if it does not exist, and its state is the in-memory copy of the
     * conversation.
     */
    private fun session(): Conversation = chatService.getOrCreateSession(conversation.id).state.value

    /**
     * Builds a pending event with a blank story time, stores it at once through also, and returns
     * the entity.
     */
    private fun pendingEvent(title: String) = StoryEventEntity(
        id = Uuid.random().toString(), conversationId = id, branchPath = "[]", messageNodeId = null,
        sourceMessageId = null, status = "pending", title = title, summary = "林默在雨夜推开客栈的门",
        charactersInvolved = "[\"林默\"]", locationLabel = "客栈", importance = 3, eventType = "相遇",
        embeddingBlob = null, embeddingJson = null, embeddingModelId = null, embeddingDimension = null,
        createdAt = 1, updatedAt = 1, storyStartTime = "",
    ).also { runBlocking { koin.get<StoryEventRepository>().upsertAll(listOf(it)) } }

    /**
     * Waits until the review list shows an item with this title, then returns it.
     */
    private fun pendingItem(title: String) = await { vm.state.value.pendingItems.firstOrNull { it.title == title } }

    @Test
    fun aConfirmedEventLeavesTheReviewForTheTimeline() {
        pendingEvent("雨夜入店")
        vm.approvePendingMemory(pendingItem("雨夜入店"))
        // the events and the review list reach the state in separate updates
        val state = await { vm.state.value.takeIf { s -> s.storyEvents.any { it.title == "雨夜入店" } && s.pendingItems.isEmpty() } }
        // single() also shows that approval stored the event only once.
        assertEquals(id, state.storyEvents.single().conversationId)
    }

    @Test
    fun aDroppedRelationshipIsStoredAsRejectedAndShownNowhere() {
        val fact = RelationshipFactEntity(
            id = "f1", conversationId = id, branchPath = "[]", subjectCardId = null, subjectName = "林默",
            targetCardId = null, targetName = "苏晴", relationType = "旧识", summary = "多年未见的旧识",
            confidence = 0.8f, sourceEventId = null, sourceMessageId = null, status = "pending", validFrom = 1,
            validTo = null, isCurrent = true, updatedAt = 1,
        )
        // Stores f1 with the pending status, so it shows up for review.
        runBlocking { koin.get<RelationshipFactRepository>().applyMergePlan(emptyList(), listOf(fact), 1) }
        // The relationship's review item is titled subject -> target.
        vm.rejectPendingMemory(pendingItem("林默 -> 苏晴"))
        await { vm.state.value.takeIf { it.pendingItems.isEmpty() } }
        // A rejected relationship appears neither in the review list nor among the relationships.
        assertEquals(emptyList<StoryMemoryRelationshipItem>(), vm.state.value.relationshipItems)
        // The lookup by status shows that f1 is kept with the rejected status and not deleted.
        val rejected = runBlocking { koin.get<RelationshipFactDAO>().observeByStatus("rejected").first() }
        assertEquals(listOf("f1"), rejected.map { it.id })
    }

    @Test
    fun anEventTakesItsStoryTimeAndPlace() {
        pendingEvent("雨夜入店")
        vm.approvePendingMemory(pendingItem("雨夜入店"))
        // The approved event is the first one in the timeline.
        val event = await { vm.state.value.storyEvents.firstOrNull() }
        vm.saveEventTime(event, "第一夜", "客栈二楼")
        // Waits for the saved time, since the approved event is first shown with a blank one.
        val timed = await { vm.state.value.storyEvents.firstOrNull { it.storyStartTime.isNotBlank() } }
        assertEquals("第一夜" to "客栈二楼", timed.storyStartTime to timed.locationLabel)
    }

    @Test
    fun theStoryClockIsStoredAndReachesTheLiveSession() {
        vm.saveStoryClock(id, "第一夜", "客栈")
        // Once the state shows the clock, the database and the session must both hold the time and
        // the place.
        await { vm.state.value.takeIf { it.currentStoryTime == "第一夜" } }
        assertEquals("客栈", stored().currentLocation)
        assertEquals("第一夜" to "客栈", session().currentStoryTime to session().currentLocation)
    }

    @Test
    fun theEpochIsNormalizedStartsABlankClockAndIgnoresBlankText() {
        // The blank epoch is ignored, so the clock is still blank when the next epoch arrives.
        vm.saveStoryEpoch(id, "  ")
        vm.saveStoryEpoch(id, "1997-12-24 19:40")
        await { vm.state.value.takeIf { it.storyEpoch.isNotBlank() } }
        // 1997-12-24 19:40 is stored as 1997-12-24T19:40, and the blank clock takes that same
        // value.
        assertEquals("1997-12-24T19:40" to "1997-12-24T19:40", stored().storyEpoch to stored().currentStoryTime)

        // a clock already set stays
        vm.saveStoryEpoch(id, "1998-01-01")
        // A date with no time is stored as given, and the test waits for it before checking the
        // clock.
        await { vm.state.value.takeIf { it.storyEpoch == "1998-01-01" } }
        assertEquals("1997-12-24T19:40", session().currentStoryTime)
    }

    @Test
    fun anApprovedPreferenceTakesEffect() {
        // A candidate preference shows in the state before it is approved.
        val preference = UserPreferenceMemoryEntity(
            id = "p1", conversationId = id, category = "likes", preference = "喜欢细腻的雨夜环境描写",
            status = "candidate", createdAt = 1,
        )
        runBlocking { koin.get<UserPreferenceMemoryRepository>().upsertAll(listOf(preference)) }
        vm.approvePreference(await { vm.state.value.userPreferences.firstOrNull() }.id)
        // Approval must turn the preference's status to active.
        await { vm.state.value.userPreferences.firstOrNull { it.status == "active" } }
    }

    @Test
    fun cardsAreAddedEditedMovedAndRemovedInStoreAndSession() {
        val lin = CharacterCard(name = "林默")
        val su = CharacterCard(name = "苏晴")
        // each edit is its own stored transaction: the next one waits until the last is shown
        vm.addCharacterCard(id, lin)
        // Each add waits for the count to grow before the next edit.
        await { vm.state.value.characterCards.takeIf { it.size == 1 } }
        vm.addCharacterCard(id, su)
        await { vm.state.value.characterCards.takeIf { it.size == 2 } }
        vm.updateCharacterCard(id, su.copy(outfitContent = "青色布裙"))
        // The edit keeps 苏晴's place and changes only her outfit.
        await { vm.state.value.characterCards.takeIf { it.any { c -> c.card.outfitContent == "青色布裙" } } }
        // Moves the card at index 1, 苏晴, to index 0; the wait checks that the edited outfit now
        // comes first.
        vm.moveCharacterCard(id, 1, 0)
        await { vm.state.value.characterCards.takeIf { it.firstOrNull()?.card?.outfitContent == "青色布裙" } }
        vm.removeCharacterCard(id, lin)
        // Removing 林默 leaves one card.
        await { vm.state.value.characterCards.takeIf { it.size == 1 } }
        assertEquals(listOf("苏晴"), stored().characterCards.map { it.name })
        // The session's cards must equal the stored ones, order included.
        assertEquals(stored().characterCards, session().characterCards)
    }

    @Test
    fun theCardSwitchIsStoredAndReachesTheLiveSession() {
        vm.setCharacterCardsEnabled(id, false)
        // takeIf turns a true entry into null, so the wait goes on until the map holds false for
        // this conversation.
        await { vm.state.value.characterCardsEnabledByConversation[id]?.takeIf { !it } }
        assertEquals(false to false, stored().characterCardsEnabled to session().characterCardsEnabled)
    }
}
