package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity

@Dao
interface SceneStateDAO {
    /** The scene states of one conversation with the given status, in no fixed order. */
    @Query("SELECT * FROM scene_state WHERE conversation_id = :conversationId AND status = :status")
    suspend fun listByConversationId(conversationId: String, status: String = "active"): List<SceneStateEntity>

    /** Writes [state], replacing the row with its id (or its conversation and source message). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun replace(state: SceneStateEntity)

    @Query("DELETE FROM scene_state WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    @Query("DELETE FROM scene_state WHERE conversation_id = :conversationId")
    suspend fun deleteAllByConversationId(conversationId: String)
}
