/*
 * Tests two story-memory repositories directly over an in-memory Room AppDatabase, built for each
 * test instance and closed after each test. RelationshipFactRepository.applyMergePlan is given ids
 * to close and facts to insert, and ChapterIntentRepository.upsertCurrent is expected to replace
 * an intent on the same conversation and branchPath.
 */
package me.quanebex.rikkahub.data.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoryMemoryRepositoryTest {
    /**
     * allowMainThreadQueries keeps Room from refusing queries on the main thread, which under
     * Robolectric is the thread the tests run on.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    /**
     * Builds a current, active fact in conversation c1 on the branch path "[]", so facts differ
     * only by id, summary and updatedAt.
     */
    private fun fact(id: String, summary: String, updatedAt: Long) = RelationshipFactEntity(
        id = id, conversationId = "c1", branchPath = "[]", subjectCardId = null, subjectName = "林",
        targetCardId = null, targetName = "白", relationType = "friend", summary = summary, confidence = 0.8f,
        sourceEventId = null, sourceMessageId = null, status = "active", validFrom = 1, validTo = null,
        isCurrent = true, updatedAt = updatedAt,
    )

    @Test
    fun mergePlanClosesOldFactsAndKeepsTheMergedOne() = runBlocking {
        val repo = RelationshipFactRepository(db.relationshipFactDao())
        repo.applyMergePlan(emptyList(), listOf(fact("a", "朋友", 1), fact("b", "同学", 2)), 2)

        // Closing a and b while inserting m leaves m as the only current fact of c1.
        repo.applyMergePlan(listOf("a", "b"), listOf(fact("m", "挚友", 5)), 5)

        assertEquals(listOf("m"), repo.listCurrentByConversationId("c1").map { it.id })
    }

    @Test
    fun upsertCurrentKeepsOneIntentPerBranch() = runBlocking {
        val repo = ChapterIntentRepository(db.chapterIntentDao())
        repo.upsertCurrent(ChapterIntentEntity(id = "i1", conversationId = "c1", branchPath = "[0]", updatedAt = 1))
        repo.upsertCurrent(ChapterIntentEntity(id = "o1", conversationId = "c1", branchPath = "[1]", updatedAt = 2))
        repo.upsertCurrent(ChapterIntentEntity(id = "i2", conversationId = "c1", branchPath = "[0]", updatedAt = 3))

        // Three upserts leave two rows: i2 took the place of i1 on branch [0], and o1 on [1] was
        // kept.
        assertEquals(listOf("i2", "o1"), repo.listByConversationId("c1").map { it.id })
    }
}
