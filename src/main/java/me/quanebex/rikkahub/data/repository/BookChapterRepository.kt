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
}
