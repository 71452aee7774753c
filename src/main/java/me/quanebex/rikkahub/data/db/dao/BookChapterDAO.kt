package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity

@Dao
interface BookChapterDAO {
    @Upsert
    suspend fun upsert(item: BookChapterEntity)

    /** The chapters of every conversation, newest updated first. */
    @Query("SELECT * FROM book_chapter ORDER BY updated_at DESC")
    fun observeAll(): Flow<List<BookChapterEntity>>

    /** The chapters of one conversation (every branch), in chapter order. */
    @Query("SELECT * FROM book_chapter WHERE conversation_id = :conversationId ORDER BY chapter_index")
    suspend fun listByConversationId(conversationId: String): List<BookChapterEntity>

    /** [listByConversationId] as it changes. */
    @Query("SELECT * FROM book_chapter WHERE conversation_id = :conversationId ORDER BY chapter_index")
    fun observeByConversationId(conversationId: String): Flow<List<BookChapterEntity>>

    /** Sets the goal of the chapter [id] (StatementWriter kind 0). */
    @Query("UPDATE book_chapter SET goal = :goal, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateGoal(id: String, goal: String, updatedAt: Long)
}
