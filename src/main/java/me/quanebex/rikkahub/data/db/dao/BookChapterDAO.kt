package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Upsert
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity

@Dao
interface BookChapterDAO {
    @Upsert
    suspend fun upsert(item: BookChapterEntity)
}
