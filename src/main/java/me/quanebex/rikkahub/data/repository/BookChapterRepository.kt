package me.quanebex.rikkahub.data.repository

import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.dao.BookChapterDAO
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity

class BookChapterRepository(
    private val bookChapterDAO: BookChapterDAO
) {
    /**
     * Passes straight to the DAO; no validation or transformation happens here.
     */
    suspend fun upsert(item: BookChapterEntity) = bookChapterDAO.upsert(item)

    /** The chapters of every conversation. */
    fun observeAll(): Flow<List<BookChapterEntity>> = bookChapterDAO.observeAll()

    /** The chapters of one conversation, in chapter order. */
    suspend fun listByConversationId(conversationId: String): List<BookChapterEntity> =
        bookChapterDAO.listByConversationId(conversationId)

    /** The chapters of one conversation as they change, in chapter order. */
    fun observeByConversationId(conversationId: String): Flow<List<BookChapterEntity>> =
        bookChapterDAO.observeByConversationId(conversationId)

    suspend fun updateGoal(id: String, goal: String, updatedAt: Long) = bookChapterDAO.updateGoal(id, goal, updatedAt)
}
