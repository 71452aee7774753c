package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Query

/**
 * The image-generation gallery. Its paged list needs room-paging.
 */
@Dao
interface GenMediaDAO {
    @Query("DELETE FROM GenMediaEntity WHERE id = :id")
    suspend fun deleteMedia(id: Int)
}
