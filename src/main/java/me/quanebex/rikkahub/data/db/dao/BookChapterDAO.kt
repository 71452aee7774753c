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
}
