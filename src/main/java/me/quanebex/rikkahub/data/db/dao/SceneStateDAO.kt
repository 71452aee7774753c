package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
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

    /** The scene states of every conversation with the given status, newest updated first. */
    @Query("SELECT * FROM scene_state WHERE status = :status ORDER BY updated_at DESC")
    fun observeByStatus(status: String): Flow<List<SceneStateEntity>>

    @Query("UPDATE scene_state SET status = :status, updated_at = :updatedAt WHERE id IN (:ids)")
    suspend fun updateStatus(ids: List<String>, status: String, updatedAt: Long)
}
